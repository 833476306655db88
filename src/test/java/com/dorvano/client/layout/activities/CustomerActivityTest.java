package com.dorvano.client.layout.activities;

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
import android.os.Looper;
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

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/**
 * The app started as the start command starts it: the application and the launcher activity of
 * the manifest, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomerActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
        File trust = BackendServer.trustStore();
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.STORE_PASSWORD);
    }

    private static CustomerActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own server-host setting points it at this machine (the stand-in on localhost:443).
        com.dorvano.persistence.PersistentStorage.putValue("localhost", "settings.server_host");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", intent);
        assertEquals(CustomerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
    }

    /** Runs the main thread's due tasks, a bounded number at a time, as a task may post itself again. */
    private static void runTasks() {
        for (int task = 0; task < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Runs the main looper until the condition holds; the network replies come from other threads. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            runTasks();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting for " + what);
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
