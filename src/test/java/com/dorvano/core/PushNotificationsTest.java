/*
 * Feeds push messages into FirebaseMessagingService, built by Robolectric, and checks what reaches
 * the notification, alarm and telecom shadows. Notification pushes go through handleIntent with
 * gcm.n.* extras. Call pushes go through onMessageReceived: a customer call rings as a
 * notification and an expert call as a VoIP call. Tokens go through onNewToken to the registered
 * listeners. The TelecomService shadow from VoipCallTest is installed so a registered phone
 * account may take incoming calls. tearDown disconnects every VoIP call left in VoIPService's
 * connections, looping over a copy so the loop does not depend on whether disconnecting changes
 * the map.
 */
package com.dorvano.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telecom.Connection;
import android.telecom.TelecomManager;

import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.core.voip.VoipCall;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Push messages handed to the app's messaging service the way the Firebase host hands them: a
 * message intent to handleIntent, a data message to onMessageReceived, a new token to onNewToken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VoipCallTest.TelecomService.class)
public class PushNotificationsTest {

    /**
     * All three are set anew in setUp before each test.
     */
    private Application app;
    private NotificationManager notifications;
    private FirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // POST_NOTIFICATIONS is a runtime permission from API 33, so it is granted before any push
        // arrives.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = app.getSystemService(NotificationManager.class);
        // setupService also runs onCreate, so the service is ready before handleIntent,
        // onMessageReceived or onNewToken is called.
        service = Robolectric.setupService(FirebaseMessagingService.class);
    }

    @After
    public void tearDown() {
        for (Object call : new ArrayList<>(VoIPService.getConnections().values())) {
            ((VoipCall) call).onDisconnect();
        }
    }

    /**
     * Data of an expert-call push: company code and name plus the expert's email and names. Only
     * the first name varies, so two calls can be told apart.
     */
    static Bundle expertCallData(String firstName) {
        Bundle data = new Bundle();
        data.putString("companycode", "ACME");
        data.putString("companyname", "Acme Tools");
        data.putString("expertemail", "eve@acme.example");
        data.putString("expertfirstname", firstName);
        data.putString("expertlastname", "Expert");
        return data;
    }

    /**
     * Finds a posted notification by its tag and id, or null when none was posted under them.
     */
    private Notification notification(String tag, int id) {
        return shadowOf(notifications).getNotification(tag, id);
    }

    /**
     * Scans the active notifications for one with this tag, whatever its id.
     */
    private boolean hasNotificationTagged(String tag) {
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            if (tag.equals(shown.getTag())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void notificationPushesAreShownByTheHost() {
        // The host shows notification pushes itself only while the app is in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED makes this process count as background for the host's foreground
        // check.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(background));

        // gcm.n.e set to "1" marks the message as a notification message, so the host builds it
        // from the gcm.n.* title and body.
        Intent chat = new Intent("com.google.android.c2dm.intent.RECEIVE");
        chat.putExtra("gcm.n.e", "1");
        chat.putExtra("gcm.n.title", "Acme Tools");
        chat.putExtra("gcm.n.body", "New chat message");
        chat.putExtra("google.message_id", "m-1");
        service.handleIntent(chat);
        // The host tags each notification with the uptime, so the second push comes a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // gcm.n.link_android gives this notification a VIEW intent on that link, checked at the
        // end of the test.
        Intent link = new Intent("com.google.android.c2dm.intent.RECEIVE");
        link.putExtra("gcm.n.e", "1");
        link.putExtra("gcm.n.title", "Acme Tools");
        link.putExtra("gcm.n.body", "Open the manual");
        link.putExtra("gcm.n.link_android", "https://manuals.acme.example/page");
        link.putExtra("google.message_id", "m-2");
        service.handleIntent(link);
        // Idling runs whatever posting work the second push queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        // The order of the two notifications is not relied on: the chat one is found by its text,
        // and the link one is the other.
        Notification chatNotification = shown.get(0).extras.getString(Notification.EXTRA_TEXT).equals("New chat message")
                ? shown.get(0) : shown.get(1);
        Notification linkNotification = chatNotification == shown.get(0) ? shown.get(1) : shown.get(0);
        assertEquals("Acme Tools", chatNotification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent opened = shadowOf(linkNotification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://manuals.acme.example/page", opened.getDataString());
    }

    @Test
    public void customerCallPushRingsUntilTimeout() {
        Bundle data = new Bundle();
        data.putString("expert", "true");
        data.putString("customercode", "C-42");
        data.putString("customerfirstname", "Ada");
        data.putString("customerlastname", "Lovelace");
        service.onMessageReceived(new RemoteMessage(data));

        // The ringing notification is posted under tag incoming_call with id 0, and its text names
        // the customer.
        Notification ringing = notification("incoming_call", 0);
        assertNotNull(ringing);
        assertTrue(ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Ada"));
        // FLAG_INSISTENT makes the notification's sound repeat until it is handled.
        assertTrue((ringing.flags & Notification.FLAG_INSISTENT) != 0);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The timeout is checked only as a scheduled alarm; the alarm itself is not run.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // A push without the customer code shows nothing new.
        Bundle incomplete = new Bundle();
        incomplete.putString("expert", "true");
        incomplete.putString("customerfirstname", "Bob");
        service.onMessageReceived(new RemoteMessage(incomplete));
        // Still one notification, the first ringing one: without customercode the second push
        // posts nothing.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void expertCallPushRingsAsVoipCallOrFallsBackToNotification() {
        // With the telecom feature on, call requests allowed and the phone account registered, the
        // expert call can go to telecom.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELECOM, true);
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        shadowOf(telecom).setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        VoIPService.registerPhoneAccount();

        service.onMessageReceived(new RemoteMessage(expertCallData("Eve")));

        // Telecom took the call, so it rings as a connection and no incoming_call notification is
        // posted.
        assertTrue(VoIPService.hasActiveCall());
        VoipCall call = (VoipCall) VoIPService.getConnections().values().iterator().next();
        assertEquals(Connection.STATE_RINGING, call.getState());
        assertEquals("ACME", call.callData.companyCode);
        assertNull(notification("incoming_call", 0));

        // While one call rings, a second one is reported as missed.
        service.onMessageReceived(new RemoteMessage(expertCallData("Mallory")));
        // Still a single connection; the second call only posts a missed_call notification.
        assertEquals(1, VoIPService.getConnections().size());
        assertTrue(hasNotificationTagged("missed_call"));
        // Disconnecting frees the ringing slot before the case where telecom refuses.
        call.onDisconnect();

        // When telecom refuses the call, it rings as a notification instead.
        shadowOf(telecom).setCallRequestMode(ShadowTelecomManager.CallRequestMode.DENY_ALL);
        service.onMessageReceived(new RemoteMessage(expertCallData("Eve")));
        // DENY_ALL leaves no connection, so the same push falls back to the incoming_call
        // notification.
        assertFalse(VoIPService.hasActiveCall());
        assertNotNull(notification("incoming_call", 0));
    }

    @Test
    public void newTokenReachesRegisteredListenersOnly() {
        List<String> tokens = new ArrayList<>();
        // PushRegistration takes a method reference here, so tokens::add serves as the listener.
        app.push.PushRegistration listener = tokens::add;
        FirebaseMessagingService.addListener(listener);
        service.onNewToken("token-1");
        // Idling after each token runs any delivery queued on the main looper before the set of
        // listeners changes.
        shadowOf(Looper.getMainLooper()).idle();

        FirebaseMessagingService.removeListener(listener);
        service.onNewToken("token-2");
        shadowOf(Looper.getMainLooper()).idle();

        // Only the token sent while the listener was registered arrives.
        assertEquals(List.of("token-1"), tokens);
    }
}
