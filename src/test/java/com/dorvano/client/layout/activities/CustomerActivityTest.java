/*
 * Starts CustomerActivity from the manifest's launcher intent under Robolectric and drives it
 * through the customer flows: connecting as a guest and using the home buttons, a failed
 * connection and its retry, Google sign-in cancelled and then completed, the drawer, and an
 * answered expert call that queues the customer. Every test begins from AppTests.freshApp.
 * Server-driven changes are awaited with waitFor, and after each UI action runTasks is called
 * before the fragment on top of the activity's backStack is read. Shared helpers find visible
 * views, tap the top bar's key and open drawer entries.
 */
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.CustomerScreensTest;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.network.utilities.DetailedConnectionState;
import com.dorvano.network.Outcome;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.PersistentStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import app.calls.IncomingExpertCallData;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.ExpertTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.backend.BackendServer;

/**
 * The app started as the start command starts it: the application and the launcher activity of
 * the manifest, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomerActivityTest {

    /**
     * Resets the app before each test, so state stored by an earlier test does not change how the
     * app starts.
     */
    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    /**
     * The launcher intent must name CustomerActivity, so a change to the manifest fails here with
     * a clear message; setup() then drives the activity through creation up to resumed.
     */
    static CustomerActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", intent);
        assertEquals(CustomerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
    }

    static Fragment top(CustomerActivity activity) {
        // Pending main-thread tasks run first, so fragment transactions posted by the last action
        // are applied before the top of the stack is read.
        runTasks();
        return activity.backStack.getTop();
    }

    private static void click(CustomerActivity activity, int id) {
        View button = activity.findViewById(id);
        // The resource entry name is the failure message; performClick must return true, meaning a
        // click listener handled it.
        assertNotNull(activity.getResources().getResourceEntryName(id), button);
        assertTrue(button.performClick());
        runTasks();
    }

    /** The first shown view under root that the test looks for (depth-first), or null. */
    private static View find(View root, java.util.function.Predicate<View> wanted) {
        // Only views whose own visibility is VISIBLE can match, so hidden copies of a label are
        // skipped.
        return AppTests.find(root, view -> view.getVisibility() == View.VISIBLE && wanted.test(view));
    }

    private static View withText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The key the top bar shows at its start (its toolbar's own button). */
    private static View topBarKey(BaseDrawerActivity activity) {
        Toolbar bar = activity.findViewById(R.id.topBar);
        // Only an image button that is a direct child of the toolbar counts, which is the
        // toolbar's own navigation key and not a button nested deeper in it.
        View key = find(bar, view -> view instanceof ImageButton && view.getParent() == bar);
        assertTrue("the top bar's key is shown", key != null && key.isShown());
        return key;
    }

    /** Whether the drawer shows in the window drawn a second later (a drawer's slide is over by then). */
    private static boolean drawerShown(BaseDrawerActivity activity) {
        // One second of clock lets the drawer's slide finish; drawing the whole window into a
        // bitmap of its size then runs the drawing pass, and the drawer's visibility is read
        // afterwards.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // The drawer menu's parent is cast to DrawerLayout, so the menu must stay a direct child
        // of the drawer layout.
        return ((DrawerLayout) activity.findViewById(R.id.drawer_menu).getParent()).isDrawerVisible(GravityCompat.START);
    }

    /** Opens the drawer with the top bar's menu key and taps the entry of that label. */
    public static void clickDrawerEntry(BaseDrawerActivity activity, int label) throws InterruptedException {
        assertTrue(topBarKey(activity).performClick());
        runTasks();
        RecyclerView menu = activity.findViewById(R.id.drawer_menu);
        // The RecyclerView is measured and laid out at a fixed 600 by 2400 so that it creates its
        // row views; without this it has no children and the label would not be found.
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 2400);
        View entry = withText(menu, activity.getString(label));
        assertNotNull(activity.getString(label), entry);
        // Climbs from the matched label to the row that is the RecyclerView's direct child, so
        // that the click goes to the whole entry.
        while (entry.getParent() != menu) {
            entry = (View) entry.getParent();
        }
        assertTrue(entry.performClick());
        runTasks();
    }

    @Test
    public void startConnectsAGuestAndTheHomeButtonsOpenTheirScreens() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppDelegate);
        CustomerActivity activity = launch();
        // The launched activity is the one the application registers as its connect activity.
        assertSame(activity, AppDelegate.getInstance2().getConnectActivity());

        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);
        assertTrue(UserStatus.isCustomerConnected());
        assertTrue(activity.isGuestMode());

        click(activity, R.id.company_selection_button);
        assertTrue(top(activity) instanceof CustomerCompanySelectionFragment);
        // Back pops the company selection and leaves the home on top again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(top(activity) instanceof CustomerHomeFragment);

        click(activity, R.id.queue_button);
        assertTrue(top(activity) instanceof CustomerQueueSelectionFragment);
    }

    @Test
    public void aFailedConnectionShowsTheSignInChoiceAndOffersToTryAgain() throws Exception {
        // A new install (no customer stored, the app's service not connected yet) starts while the
        // server is down: the guest's connection fails.
        PersistentStorage.putValue(null, "default_customer");
        // Waits for the disconnect to complete before stopping the server, so the launch below
        // starts with no live connection.
        Outcome disconnected = new Outcome();
        CustomerCoreManager.getInstance().disconnect(disconnected.simpleCompletion());
        disconnected.await();
        BackendServer.stop();
        CustomerActivity activity;
        try {
            activity = launch();
            waitFor("the sign-in choice", () -> top(activity) instanceof CustomerSignInModeFragment
                    && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The server is restarted in finally, so later tests still have a server even if the
            // wait above times out.
            BackendServer.start();
        }
        // After the failure, the activity no longer reports a connection in progress.
        assertFalse(CustomerActivity.isConnecting(activity));

        // The app's service reconnects by itself once the server is back; a moment later the dialog's
        // retry signs the customer in again.
        waitFor("the service reconnected", () -> CustomerCoreManager.getInstance().getClient().getConnectionState()
                == DetailedConnectionState.CONNECTED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's retry is pressed only after the service reports CONNECTED; the home is then
        // awaited, since signing in again goes through the server.
        waitFor("the customer home again", () -> top(activity) instanceof CustomerHomeFragment);
    }

    /** Taps the Google choice and answers with Google's sign-in screen, as the system runs it. */
    private static void signInWithGoogle(CustomerActivity activity) {
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        click(activity, R.id.google_button);
        // The Google button starts SignInHubActivity for a result. That activity is built from the
        // same intent, finishes at once, and its result code and data are handed back to the
        // customer activity.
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
        // The home's account row, then a new account in its list: the sign-in choice.
        click(activity, R.id.list_item);
        // The add-account menu item opens the sign-in choice.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_account));

        // No Google account on this machine: the sign-in is cancelled.
        signInWithGoogle(activity);
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        // After a cancelled result, no Google sign-in is left in progress.
        assertFalse(CustomerActivity.isGoogleSignInInProgress(activity));

        // With an account set, the sign-in hub returns it instead of cancelling, so the second try
        // signs the customer up.
        GoogleSignIn.setAccount(new GoogleSignInAccount("gina@mail.example", "Gina", "Google"));
        try {
            signInWithGoogle(activity);
            waitFor("the member's home", () -> top(activity) instanceof CustomerHomeFragment && UserStatus.isCustomerConnected()
                    && !PersistenceHelper.getDefaultCustomer().guest);
            // The stored customer's first name is the name given to the account.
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
        // Above the home, the key goes back (from the chat) and leaves the drawer shut.
        CustomerScreensTest.selectCompany(activity, "demo", "DEMO");
        click(activity, R.id.chat_button);
        assertTrue(top(activity) instanceof CustomerChatRoomFragment);
        View key = topBarKey(activity);
        // Above the home, the top bar's key is a back key, as its content description shows.
        assertEquals(activity.getString(R.string.general_back), key.getContentDescription());
        assertTrue(key.performClick());
        assertTrue(top(activity) instanceof CustomerHomeFragment);
        // Going back this way pops to the home without opening the drawer; the same key on the
        // home then opens it, and the options entry shows the settings.
        assertFalse(drawerShown(activity));
        clickDrawerEntry(activity, R.string.menu_button_options);
        assertTrue(top(activity) instanceof SettingsFragment);
    }

    @Test
    public void anAnsweredExpertCallQueuesTheCustomerForThatExpertAndCloseLeavesTheQueue() throws Exception {
        // An expert is signed in within the same process, so the customer's place in the queue can
        // be seen from the expert's side.
        ExpertActivity expert = ExpertTests.signedInExpert();
        Application app = RuntimeEnvironment.getApplication();
        // VoIPService answers the call by opening the customer screen with the call's data.
        Intent answered = new Intent(app, CustomerActivity.class).putExtra("com.dorvano.client.glasses.voip.expert_call",
                new IncomingExpertCallData("DEMO", "Demo Repairs", "expert@demo.example", "Erin", "Expert"));
        // Built with the call's data, the activity goes straight to the waiting screen and stores
        // the call's company code as the default.
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, answered).setup().get();
        waitFor("the waiting screen", () -> top(activity) instanceof CustomerAssistanceQueueFragment);
        assertEquals("DEMO", PersistenceHelper.getDefaultCompanyCode());
        assertNotNull(withText(top(activity).requireView(), activity.getString(R.string.av_queue_title)));
        // The expert's home lists the queued customer until the customer closes the waiting screen.
        String code = PersistenceHelper.getDefaultCustomer().code;
        // The customer's code identifies its row in the expert's home; the row appears only after
        // the server passes the queue on, hence the wait.
        waitFor("the customer in the expert's list", () -> ExpertTests.rowOf(expert, code) != null);
        click(activity, R.id.close_button);
        waitFor("the home again", () -> top(activity) instanceof CustomerHomeFragment);
        // Closing the waiting screen leaves the queue, so the row disappears from the expert's
        // list.
        waitFor("the customer out of the expert's list", () -> ExpertTests.rowOf(expert, code) == null);
    }
}
