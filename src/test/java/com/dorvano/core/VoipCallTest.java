/*
 * Creates ringing expert calls through VoIPService and follows each one to its end through the
 * notification, activity and telecom shadows. Answering goes through VoIPCallActivity, declining
 * through the notification's first action, and a timeout comes from letting 61 seconds pass.
 * Before each test, setUp grants notifications, turns on the telecom feature, lets the shadow
 * accept every call request and registers the phone account. The registration is what the nested
 * TelecomService shadow checks before it permits an incoming call. tearDown disconnects any call
 * still in VoIPService's connections, looping over a copy of them.
 */
package com.dorvano.core;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.waitFor;
import static com.dorvano.testing.AppTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import app.calls.IncomingExpertCallData;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.core.voip.VoIPCallActivity;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.core.voip.VoipCall;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.ExpertTests;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * A ringing VoIP expert call, as telecom creates it through VoIPService: shown, answered from the
 * call screen, declined from its notification, or left to time out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VoipCallTest.TelecomService.class)
public class VoipCallTest {

    /**
     * The host's telecom service, which Robolectric does not have (it answers false): an account
     * that was registered may take an incoming call.
     */
    @Implements(TelecomManager.class)
    public static class TelecomService extends ShadowTelecomManager {
        @Implementation
        protected boolean isIncomingCallPermitted(PhoneAccountHandle handle) {
            // getPhoneAccount returns the account registered for the handle, or null, so a handle
            // that was never registered is refused.
            return getPhoneAccount(handle) != null;
        }
    }

    /**
     * Both are set anew in setUp before each test.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = app.getSystemService(NotificationManager.class);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELECOM, true);
        shadowOf(app.getSystemService(TelecomManager.class))
                .setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        // This registration gives the handle a phone account, so TelecomService permits the
        // incoming calls that ringingCall starts.
        VoIPService.registerPhoneAccount();
    }

    @After
    public void tearDown() {
        for (Object call : new ArrayList<>(VoIPService.getConnections().values())) {
            ((VoipCall) call).onDisconnect();
        }
    }

    /** An incoming call as the expert-call push starts it, shown as telecom asks. */
    private VoipCall ringingCall() {
        // The call data is built directly: company DEMO, expert Erin Expert with the ExpertTests
        // email.
        IncomingExpertCallData data = new IncomingExpertCallData("DEMO", "Demo Repairs", ExpertTests.EMAIL, "Erin", "Expert");
        // The call must have been handed to telecom, or no connection exists to take below.
        assertTrue(VoIPService.handleIncomingExpertCall(data));
        // Takes the first connection; each test expects it to be the only one.
        VoipCall call = (VoipCall) VoIPService.getConnections().values().iterator().next();
        // The ringing notification looked up by callId in the tests is there after this telecom
        // callback.
        call.onShowIncomingCallUi();
        return call;
    }

    @Test
    public void answeredCallOpensTheCustomerScreenWithTheCall() {
        VoipCall call = ringingCall();
        // The ringing notification is tagged with the call id, id 0, and carries a full-screen
        // intent.
        Notification shown = shadowOf(notifications).getNotification(call.callId, 0);
        assertNotNull(shown);
        assertNotNull(shown.fullScreenIntent);

        Intent answer = VoIPService.createActivityIntent(app, call.callId, VoIPCallActivity.ACTION_ANSWER);
        ActivityController<VoIPCallActivity> screen = Robolectric.buildActivity(VoIPCallActivity.class, answer).setup();
        // Idling runs the work the call screen queued on creation before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Answering on the call screen disconnects the call as ANSWERED_ELSEWHERE and removes its
        // notification. The call screen then finishes, and the customer screen it starts carries
        // the call data.
        assertEquals(Connection.STATE_DISCONNECTED, call.getState());
        assertEquals(DisconnectCause.ANSWERED_ELSEWHERE, call.getDisconnectCause().getCode());
        assertFalse(VoIPService.hasActiveCall());
        assertNull(shadowOf(notifications).getNotification(call.callId, 0));
        assertTrue(screen.get().isFinishing());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("DEMO", VoIPService.getCallData(started).companyCode);
    }

    @Test
    public void answeredCallWhileTheAppRunsQueuesTheCustomerForTheExpert() throws Exception {
        // This test needs the customer connection of a running app, which freshApp sets up anew.
        AppTests.freshApp();
        // The app opened from the launcher and left with Back: its process keeps the customer connected.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<CustomerActivity> home = Robolectric.buildActivity(CustomerActivity.class, launcher).setup();
        waitFor("the customer home", () -> home.get().backStack.getTop() instanceof CustomerHomeFragment);
        // Back finishes the home screen; pause, stop and destroy then end its lifecycle, so no
        // activity remains while the process stays.
        home.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.get().isFinishing());
        home.pause().stop().destroy();

        VoipCall call = ringingCall();
        Robolectric.buildActivity(VoIPCallActivity.class, VoIPService.createActivityIntent(app, call.callId, VoIPCallActivity.ACTION_ANSWER)).setup();
        Intent[] started = new Intent[1];
        // The customer screen may be started later, so the started intents are polled.
        waitFor("the customer screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, started[0]).setup().get();
        // The waiting screen is the one shown after this screen's own connection has answered, and it stays.
        waitFor("this screen's connection", () -> !CustomerActivity.isConnecting(activity));
        waitFor("the waiting screen", () -> activity.backStack.getTop() instanceof CustomerAssistanceQueueFragment);
        // Ten seconds pass on the main looper to show the queue screen is not replaced afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(activity.backStack.getTop() instanceof CustomerAssistanceQueueFragment);
        // The queue text names the expert in capitals, built from ringingCall's first and last
        // names Erin and Expert.
        assertNotNull(withText(activity.backStack.getTop().requireView(), activity.getString(R.string.av_queue_targeted_text, "ERIN EXPERT")));
        // Closing leaves the queue and goes back to the customer home.
        click(activity.findViewById(R.id.close_button));
        waitFor("the home again", () -> activity.backStack.getTop() instanceof CustomerHomeFragment);
    }

    @Test
    public void declinedCallEndsAndItsNotificationGoes() throws Exception {
        VoipCall call = ringingCall();
        Notification shown = shadowOf(notifications).getNotification(call.callId, 0);
        // The reject action comes first on the notification.
        shown.actions[0].actionIntent.send();
        // Idling runs on the main looper whatever sending the reject action queued, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DisconnectCause.REJECTED, call.getDisconnectCause().getCode());
        assertFalse(VoIPService.hasActiveCall());
        assertNull(shadowOf(notifications).getNotification(call.callId, 0));
        // Declining starts no activity, unlike answering.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unansweredCallBecomesAMissedCall() {
        VoipCall call = ringingCall();
        // The main looper advances 61 seconds, so a ring timeout of up to that length fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals(Connection.STATE_DISCONNECTED, call.getState());
        assertEquals(DisconnectCause.MISSED, call.getDisconnectCause().getCode());
        assertFalse(VoIPService.hasActiveCall());
        // The missed call shows as an active notification tagged missed_call, whatever its id.
        boolean missed = false;
        for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
            missed |= "missed_call".equals(n.getTag());
        }
        assertTrue(missed);
    }
}
