package com.dorvano.client.layout.activities;

import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.testing.AppTests;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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

    @Test
    public void theSignInChoiceLeadsToTheEmailSignInAndKeepsItWithoutGoogle() throws Exception {
        CustomerActivity activity = launch();
        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);
        activity.showSignInMode();
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);

        click(activity, R.id.google_button);
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        assertFalse(CustomerActivity.isGoogleSignInInProgress(activity));

        click(activity, R.id.email_button);
        assertTrue(top(activity) instanceof CustomerSignInEmailFragment);
    }
}
