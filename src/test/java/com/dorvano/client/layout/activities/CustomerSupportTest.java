package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.application.AppSkin;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.CustomerScreensTest;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.testing.AppTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * The customer's other ways to support: calling the support number and the web expert launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSupportTest {

    private static final String CALL_PHONE = "android.permission.CALL_PHONE";

    @Before
    public void startBackend() throws Exception {
        AppTests.freshApp();
    }

    /** The app started from its icon, on the customer's home. */
    private static ActivityController<CustomerActivity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications allowed, so the start asks no permission before the test's own.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<CustomerActivity> launched = Robolectric.buildActivity(CustomerActivity.class, intent).setup();
        waitFor("the customer home", () -> launched.get().backStack.getTop() instanceof CustomerHomeFragment);
        return launched;
    }

    /** The launcher's customer, with LINECO picked, whose queue lists offer its support number (seed.json). */
    private static ActivityController<CustomerActivity> launch() throws Exception {
        ActivityController<CustomerActivity> launched = start();
        CustomerScreensTest.selectCompany(launched.get(), "line", "LINECO");
        return launched;
    }

    /**
     * The user leaves for the call or the dialer, then comes back to the app: to its open screen (the launcher's
     * activity is single-task), or, once it has ended, to a new one from its icon. The home shows; nothing is asked or
     * started.
     */
    private static ActivityController<CustomerActivity> comeBack(ActivityController<CustomerActivity> left) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        left.pause();
        // What the app started before the user left is passed over, with a request that shows after its answer.
        for (int settle = 0; settle < 20; settle++) {
            runTasks();
            Thread.sleep(50);
            while (shadowOf(app).getNextStartedActivity() != null) {
                runTasks();
            }
        }
        ActivityController<CustomerActivity> back;
        if (left.get().isFinishing()) {
            // The new one starts before the ended one goes, so the app does not pass through the background, where
            // experts left signed in by earlier tests would sign in again, their refusals' dialogs holding back the app's.
            back = start();
            left.stop().destroy();
        } else {
            back = left.stop().restart().resume();
        }
        runTasks();
        assertTrue(back.get().backStack.getTop() instanceof CustomerHomeFragment);
        assertNull(shadowOf(app).getNextStartedActivity());
        return back;
    }

    /**
     * Back to the home. Each fetch of the queue screen's lists asks for the call permission: the
     * requests still open are refused, and what they started is passed over.
     */
    private static void leaveQueues(CustomerActivity activity) {
        while (!(activity.backStack.getTop() instanceof CustomerHomeFragment)) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            runTasks();
        }
        for (int open = 0; open < 3; open++) {
            activity.onRequestPermissionsResult(1000, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
            runTasks();
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            runTasks();
        }
    }

    /** The home's queue button: the queue screen offers to call the support number. */
    private static void openQueues(CustomerActivity activity) {
        leaveQueues(activity);
        assertTrue(activity.findViewById(R.id.queue_button).performClick());
    }

    /**
     * The next activity that the app started, past the system's permission screens, while the
     * given step runs on each try.
     */
    private static Intent nextStarted(Runnable eachTry) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> {
            eachTry.run();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    @Test
    public void theSupportNumberIsCalledWithThePermissionAndDialledWithoutIt() throws Exception {
        ActivityController<CustomerActivity> launched = launch();
        CustomerActivity dialling = launched.get();

        // Refused: the number only fills the dialer. The app asks one
        // permission at a time, and screens of earlier tests may have left requests open: each
        // request gets the refusal (1000 is the request code of the app's permission requests)
        // until the dialer opens.
        openQueues(dialling);
        Intent dial = nextStarted(() -> dialling.onRequestPermissionsResult(1000, new String[]{CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", Uri.decode(dial.getDataString()));
        // Back from the dialer: the home, not asked or dialled again.
        launched = comeBack(launched);

        // Granted: the call is placed; back from it, the home, not called again.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CALL_PHONE);
        openQueues(launched.get());
        assertEquals(Intent.ACTION_CALL, nextStarted(() -> { }).getAction());
        launched = comeBack(launched);

        // A device without telephony: the app ends all the same, and the error is shown once the user is back.
        shadowOf(app).checkActivities(true);
        CustomerActivity calling = launched.get();
        openQueues(calling);
        waitFor("the app's end", calling::isFinishing);
        launched = comeBack(launched);
        CustomerActivity activity = launched.get();
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(activity.getString(R.string.av_queue_call_not_available_error_dialog_text), message.getText().toString());
        // Closed with its button: the app shows its dialogs one at a time, so an open one would hold back the next test's;
        // likewise its permission requests and the queue screen's refresh.
        assertTrue(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        leaveQueues(activity);
        launched.pause().stop().destroy();
    }

    @Test
    public void theWebExpertOpensInTheBrowserWithTheAppsServerAndCompany() throws Exception {
        AppSkin.setCompanyCode("DEMO");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebExpertLauncherActivity.class)
                .putExtra(WebExpertLauncherActivity.PUSH_TOKEN_KEY, "token-1")
                .putExtra(WebExpertLauncherActivity.RINGING_CUSTOMER_CODE_KEY, "123456789");
        WebExpertLauncherActivity launcher = Robolectric.buildActivity(WebExpertLauncherActivity.class, intent).create().get();
        AppSkin.setCompanyCode(null);

        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("webexpert.example", uri.getHost());
        assertNotNull(uri.getQueryParameter("appid"));
        assertTrue(uri.getQueryParameter("backurl"), uri.getQueryParameter("backurl").contains("/closewebexpert/"));
        assertEquals("https://localhost", uri.getQueryParameter("servercomplete"));
        assertEquals("DEMO", uri.getQueryParameter("companycode"));
        assertEquals("true", uri.getQueryParameter("ringing"));
        assertEquals("token-1", uri.getQueryParameter("pushtoken"));
        assertEquals("123456789", uri.getQueryParameter("ringingcustomercode"));
        assertEquals("true", uri.getQueryParameter("autologon"));
        assertTrue(launcher.isFinishing());
    }
}
