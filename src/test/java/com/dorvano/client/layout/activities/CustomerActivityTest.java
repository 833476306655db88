package com.dorvano.client.layout.activities;

import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.client.workflows.WorkflowsActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import app.calls.IncomingExpertCallData;
import com.dorvano.testing.AppTests;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app started as the start command starts it: the application and the launcher activity of
 * the manifest, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomerActivityTest {

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    private static CustomerActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", intent);
        assertEquals(CustomerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
    }

    private static Fragment top(CustomerActivity activity) {
        runTasks();
        return activity.backStack.getTop();
    }

    private static void click(CustomerActivity activity, int id) {
        View button = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), button);
        assertTrue(button.performClick());
        runTasks();
    }

    /** The first shown view under root that the test looks for (depth-first), or null. */
    private static View find(View root, java.util.function.Predicate<View> wanted) {
        if (root.getVisibility() == View.VISIBLE && wanted.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** Opens the drawer with the top bar's menu button and taps the entry of that label. */
    private static void clickDrawerEntry(CustomerActivity activity, int label) throws InterruptedException {
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        runTasks();
        RecyclerView menu = activity.findViewById(R.id.drawer_menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 2400);
        View entry = withText(menu, activity.getString(label));
        assertNotNull(activity.getString(label), entry);
        while (entry.getParent() != menu) {
            entry = (View) entry.getParent();
        }
        assertTrue(entry.performClick());
        runTasks();
    }

    /** Searches a company on the company screen and picks the first result: its home shows. */
    private static void selectCompany(CustomerActivity activity, String search, String code) throws InterruptedException {
        click(activity, R.id.company_selection_button);
        View screen = top(activity).requireView();
        EditText field = screen.findViewById(R.id.search_field);
        field.setText(search);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = screen.findViewById(R.id.list_view);
        View[] row = new View[1];
        waitFor("a search result", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            row[0] = list.getChildCount() > 0 ? list.getChildAt(0) : null;
            return row[0] != null;
        });
        assertTrue(row[0].performClick());
        waitFor("the home of " + code, () -> top(activity) instanceof CustomerHomeFragment && code.equals(PersistenceHelper.getDefaultCompanyCode()));
    }

    @Test
    public void startConnectsAGuestAndTheHomeButtonsOpenTheirScreens() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppDelegate);
        CustomerActivity activity = launch();
        assertSame(activity, AppDelegate.getInstance2().getConnectActivity());

        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);
        assertTrue(UserStatus.isCustomerConnected());
        assertTrue(activity.isGuestMode());

        click(activity, R.id.company_selection_button);
        assertTrue(top(activity) instanceof CustomerCompanySelectionFragment);
        activity.simulateBackPress(false);
        assertTrue(top(activity) instanceof CustomerHomeFragment);

        click(activity, R.id.queue_button);
        assertTrue(top(activity) instanceof CustomerQueueSelectionFragment);
    }

    @Test
    public void aFailedConnectionShowsTheSignInChoiceAndOffersToTryAgain() throws Exception {
        CustomerActivity activity = launch();
        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);

        // The socket failure of a sign-in, as the network part reports it.
        new CustomerCallback(activity, 3).i(new RuntimeException("socket closed"));
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        assertFalse(CustomerActivity.isConnecting(activity));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        // The dialog hands its click to the main looper; only the retry connects the customer again.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the customer home again", () -> top(activity) instanceof CustomerHomeFragment);
    }

    /** Taps the Google choice and answers with Google's sign-in screen, as the system runs it. */
    private static void signInWithGoogle(CustomerActivity activity) {
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        click(activity, R.id.google_button);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), started.intent.getComponent().getClassName());
        SignInHubActivity google = Robolectric.buildActivity(SignInHubActivity.class, started.intent).setup().get();
        assertTrue(google.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        runTasks();
    }

    @Test
    public void googleSignInCancelledKeepsTheChoiceAndAnAccountSignsTheCustomerUp() throws Exception {
        CustomerActivity activity = launch();
        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);
        activity.showSignInMode();

        // No Google account on this machine: the sign-in is cancelled.
        signInWithGoogle(activity);
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        assertFalse(CustomerActivity.isGoogleSignInInProgress(activity));

        GoogleSignIn.setAccount(new GoogleSignInAccount("gina@mail.example", "Gina", "Google"));
        try {
            signInWithGoogle(activity);
            waitFor("the member's home", () -> top(activity) instanceof CustomerHomeFragment && UserStatus.isCustomerConnected()
                    && !PersistenceHelper.getDefaultCustomer().guest);
            assertEquals("Gina", PersistenceHelper.getDefaultCustomer().firstName);
        } finally {
            // This process's stored account goes: later tests start as a new guest.
            GoogleSignIn.setAccount(null);
            PersistenceHelper.notifyDefaultCustomer(null);
        }
    }

    @Test
    public void theDrawerOpensTheCustomersScreens() throws Exception {
        CustomerActivity activity = launch();
        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);
        clickDrawerEntry(activity, R.string.menu_button_options);
        assertTrue(top(activity) instanceof SettingsFragment);
    }

    @Test
    public void anAnsweredExpertCallQueuesTheCustomerForThatExpertAndCloseLeavesTheQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // VoIPService answers the call by opening the customer screen with the call's data.
        Intent answered = new Intent(app, CustomerActivity.class).putExtra("com.dorvano.client.glasses.voip.expert_call",
                new IncomingExpertCallData("DEMO", "Demo Repairs", "expert@demo.example", "Erin", "Expert"));
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, answered).setup().get();
        waitFor("the waiting screen", () -> top(activity) instanceof CustomerAssistanceQueueFragment);
        assertEquals("DEMO", PersistenceHelper.getDefaultCompanyCode());
        assertNotNull(withText(top(activity).requireView(), activity.getString(R.string.av_queue_title)));
        click(activity, R.id.close_button);
        waitFor("the home again", () -> top(activity) instanceof CustomerHomeFragment);
    }

    @Test
    public void aCompanyWithWorkflowsShowsTheirEntry() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        CustomerActivity activity = launch();
        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);
        selectCompany(activity, "demo", "DEMO");
        waitFor("the workflows entry", () -> com.dorvano.core.managers.CustomerCoreManager.getInstance().getWorkflowsCount() > 0);
        clickDrawerEntry(activity, R.string.customer_menu_workflows);
        Intent[] started = new Intent[1];
        waitFor("the workflows screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        assertEquals(WorkflowsActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
