/*
 * Posts and clears the incoming-call and missed-call notifications. showIncomingCall replaces any
 * ringing notification and schedules an alarm for timeoutMillis later. The ignore action and that
 * alarm both reach Receiver, which clears the ringing and, on timeout, turns the call data in the
 * alarm intent into a missed-call notification. Missed calls are numbered from nextNotificationId,
 * which createChannels seeds from the notifications still showing. When the app is opened from
 * these notifications, extractCallData reads the call back out of the launch intent.
 */
package com.dorvano.core.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import app.callbacks.AppLog;

import app.calls.CallData;
import app.calls.IncomingCustomerCallData;
import app.calls.IncomingExpertCallData;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.DataComponents;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.ResourceCache;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;

import java.util.concurrent.TimeUnit;

import app.resources2.AppResourceIdsC;

public abstract class RingingNotifications {
  public static final int NO_FLAGS = 0;
  private static final String logTag = "RingingNotifications";
  private static final String answerAction = RingingConstants.actionPrefix + ".answer";
  private static final String defaultAction = RingingConstants.actionPrefix + ".default";
  private static final String rejectAction = RingingConstants.actionPrefix + ".reject";
  private static final String timeoutAction = RingingConstants.actionPrefix + ".timeout";
  private static final long timeoutMillis;
  /**
   * No delay, then 1000 ms of vibration and a 1000 ms pause; used only below API 26.
   */
  private static final long[] vibratePattern = new long[] { 0, 1000, 1000 };

  private static final String defaultMissedAction;

  private static final String channelIdKey;

  private static final String customerCallKey;

  private static final String expertCallKey;

  /**
   * Id of the next missed-call notification; each post takes it and adds one, so missed calls
   * stack instead of replacing each other.
   */
  private static int nextNotificationId = 1;

  /**
   * Starts after the highest missed_call id still showing, e.g. ids 3 and 7 give 8; with none
   * showing it restarts at 1.
   */
  public static void computeNextNotificationId(NotificationManager notificationManager) {
    StatusBarNotification[] arrayOfStatusBarNotification = notificationManager.getActiveNotifications();
    int i = 0;
    for (StatusBarNotification statusBarNotification : arrayOfStatusBarNotification) {
      if ("missed_call".equals(statusBarNotification.getTag()))
        i = Math.max(i, statusBarNotification.getId());
    }
    nextNotificationId = i + 1;
  }

  /**
   * Run once at start-up. The ringing channels themselves are made by NotificationDispatcher kind 0
   * on API 26+; here the missed-call ids are set to follow those still showing.
   */
  public static void createChannels(NotificationManager notificationManager) {
    computeNextNotificationId(notificationManager);
  }

  public static String getRejectAction() {
    return rejectAction;
  }

  public static String getTimeoutAction() {
    return timeoutAction;
  }

  /**
   * The PendingIntent rebuilt here matches the scheduled alarm because PendingIntent matching
   * compares action, target class and request code (0 for both), not extras.
   */
  public static void cancelIncomingCall(Context paramContext) {
    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(paramContext);

    notificationHelper.cancel("incoming_call", 0);

    Object alarmService = Utilities.safeCast(AlarmManager.class, paramContext.getSystemService("alarm"));
    if (alarmService != null) {
      PendingIntent pendingIntent = buildReceiverIntent(paramContext, getTimeoutAction(), null, null);
      ((AlarmManager) alarmService).cancel(pendingIntent);
    }
  }

  /**
   * Reads only intents with one of this class's actions. Opening the app from the ringing
   * notification, by tap or answer, also clears the ringing and its alarm, while a missed-call tap
   * leaves them. Returns the parcel under the given key, or null for any other intent.
   */
  public static CallData extractCallData(Intent paramIntent, Context paramContext, String paramString, Class<?> paramClass) {
    if (paramIntent != null) {
      String str = paramIntent.getAction();
      if (str != null && str.startsWith(RingingConstants.actionPrefix)) {
        str = paramIntent.getStringExtra(channelIdKey);
        if (str != null && str.equals("incoming_call"))
          cancelIncomingCall(paramContext);
        return (CallData) IntentCompat.getParcelableExtra(paramIntent, paramString, paramClass);
      }
    }
    return null;
  }

  public static IncomingCustomerCallData getIncomingCustomerCall(Intent paramIntent, CustomerActivity paramActivity) {
    return (IncomingCustomerCallData) extractCallData(paramIntent, paramActivity, customerCallKey, IncomingCustomerCallData.class);
  }

  public static IncomingExpertCallData getIncomingExpertCall(Intent paramIntent, CustomerActivity paramActivity) {
    return (IncomingExpertCallData) extractCallData(paramIntent, paramActivity, expertCallKey, IncomingExpertCallData.class);
  }

  public static DataComponents getRootManager() {
    return BaseApplication.getInstance().getDataComponents();
  }

  /**
   * Clears the ringing first, then picks the missed-call text from the call data in the alarm
   * intent, checking expert data before customer data; with neither, only an error is logged.
   */
  public static void onCallTimeout(Context paramContext, Intent paramIntent) {
    cancelIncomingCall(paramContext);

    IncomingExpertCallData incomingExpertCallData = (IncomingExpertCallData) IntentCompat.getParcelableExtra(paramIntent, expertCallKey, IncomingExpertCallData.class);
    if (incomingExpertCallData != null) {
      AppLog.info(logTag, "Incoming expert call timed out.");
      showMissedExpertCall(incomingExpertCallData, paramContext);
      return;
    }
    IncomingCustomerCallData incomingCustomerCallData = (IncomingCustomerCallData) IntentCompat.getParcelableExtra(paramIntent, customerCallKey, IncomingCustomerCallData.class);
    if (incomingCustomerCallData != null) {
      AppLog.info(logTag, "Incoming customer call timed out.");
      getRootManager();

      // The joined first and last name is used first, then email, then code, e.g. no name and no
      // email shows the code.
      String str = Strings.join(incomingCustomerCallData.customerFirstName, incomingCustomerCallData.customerLastName);
      if (TextUtils.isEmpty(str)) {
        str = incomingCustomerCallData.customerEmail;
        if (TextUtils.isEmpty(str))
          str = incomingCustomerCallData.customerCode;
      }
      String str1 = paramContext.getString(R.string.ringing_notification_missed_customer_call_content_text, new Object[] { str });
      showMissedCall((CallData) incomingCustomerCallData, paramContext, str1, customerCallKey);
      return;
    }
    AppLog.error(logTag, "Incoming call timed out: missing call data, missed call not notified.");
  }

  /**
   * Returns false, with nothing posted and no alarm set, when notifications are not allowed;
   * otherwise it returns true, even if no alarm service exists.
   */
  public static boolean showIncomingCall(CallData paramCallData, Context paramContext, String paramString, String paramString1) {
    // Clears any earlier ringing and its alarm even if this call is then refused, so at most one
    // incoming call rings.
    cancelIncomingCall(paramContext);

    if (ContextCompat.checkSelfPermission(paramContext, "android.permission.POST_NOTIFICATIONS") != 0) {
      AppLog.warning(logTag, "Incoming call handling aborted: permission not granted.");
      return false;
    }

    getRootManager();

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(paramContext, "incoming_call");
    notificationBuilder.setAutoCancel(true);
    notificationBuilder.setColor(LayoutResources.getInstance().getTopBarBackgroundColor(BaseApplication.getContext(), false));

    notificationBuilder.setContentText(paramString);
    String str = ((AppDelegate) BaseApplication.getInstance()).getString(R.string.app_name);
    paramString = paramContext.getString(R.string.ringing_notification_incoming_call_content_title, new Object[] { str });
    notificationBuilder.setContentTitle(paramString);

    // Priority 1 is PRIORITY_HIGH; it only matters below API 26, where there are no channels.
    notificationBuilder.setPriority(1);

    notificationBuilder.setSmallIcon(R.drawable.notification_icon);

    // The notification removes itself after 60000 ms, the same span the alarm below waits.
    long l1 = timeoutMillis;
    notificationBuilder.setTimeoutAfter(l1);

    int sdkVersion = Build.VERSION.SDK_INT;
    // Before Android 8 sound and vibration are set on the notification itself instead of its channel.
    if (sdkVersion < 26) {
      Uri uri = ResourceCache.getResourceUri(paramContext, R.raw.ringtone);
      if (uri != null) {
        // Stream 2 is AudioManager.STREAM_RING.
        notificationBuilder.setSound(uri, 2);
      }

      notificationBuilder.setVibrate(vibratePattern);
    }

    // Tapping and answering both open the launcher activity with the call under the caller's key;
    // without a launch intent they are left off.
    PendingIntent pendingIntent = buildActivityIntent(paramContext, "incoming_call", defaultAction, paramString1, (Parcelable) paramCallData);
    if (pendingIntent != null)
      notificationBuilder.setContentIntent(pendingIntent);
    PendingIntent pendingIntent1 = buildActivityIntent(paramContext, "incoming_call", answerAction, paramString1, (Parcelable) paramCallData);
    if (pendingIntent1 != null) {
      paramString = paramContext.getString(R.string.ringing_notification_incoming_call_action_answer);
      notificationBuilder.addAction(R.drawable.notification_icon, paramString, pendingIntent1);
    }

    // The ignore intent carries no call data, so ignoring never produces a missed call.
    PendingIntent pendingIntent2 = buildReceiverIntent(paramContext, rejectAction, null, null);
    paramString = paramContext.getString(R.string.ringing_notification_incoming_call_action_ignore);
    notificationBuilder.addAction(R.drawable.notification_icon, paramString, pendingIntent2);

    Notification notification = notificationBuilder.build();

    // 0x4 is Notification.FLAG_INSISTENT: the sound repeats until the notification is cancelled or
    // the notification window is opened.
    notification.flags |= 0x4;

    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(paramContext);
    notificationHelper.notify("incoming_call", NO_FLAGS, notification);

    Object alarmService = Utilities.safeCast(AlarmManager.class, paramContext.getSystemService("alarm"));
    if (alarmService != null) {
      AlarmManager alarmManager = (AlarmManager) alarmService;
      // This intent carries the call data that onCallTimeout turns into a missed call.
      PendingIntent timeoutIntent = buildReceiverIntent(paramContext, timeoutAction, paramString1, (Parcelable) paramCallData);

      // Type 2 is ELAPSED_REALTIME_WAKEUP, so the trigger uses the elapsedRealtime clock, now plus
      // 60000 ms, and wakes the device.
      int i = 2;
      long triggerTime = SystemClock.elapsedRealtime();
      triggerTime += l1;
      // From API 31 exact alarms need permission; without it an inexact alarm is set, and the
      // system may fire it later than 60 s.
      if (sdkVersion >= 31 && !alarmManager.canScheduleExactAlarms()) {
        alarmManager.setAndAllowWhileIdle(i, triggerTime, timeoutIntent);
        return true;
      }
      alarmManager.setExactAndAllowWhileIdle(i, triggerTime, timeoutIntent);
    }
    return true;
  }

  public static void showIncomingCustomerCall(IncomingCustomerCallData paramIncomingCustomerCallData, Context paramContext) {
    getRootManager();

    // Same name fallback as a timed-out customer call.
    String str = Strings.join(paramIncomingCustomerCallData.customerFirstName, paramIncomingCustomerCallData.customerLastName);
    if (TextUtils.isEmpty(str)) {
      str = paramIncomingCustomerCallData.customerEmail;
      if (TextUtils.isEmpty(str))
        str = paramIncomingCustomerCallData.customerCode;
    }
    String str1 = paramContext.getString(R.string.ringing_notification_incoming_customer_call_content_text, new Object[] { str });
    showIncomingCall((CallData) paramIncomingCustomerCallData, paramContext, str1, customerCallKey);
  }

  public static void showIncomingExpertCall(IncomingExpertCallData paramIncomingExpertCallData, Context paramContext) {
    getRootManager();

    String str = paramContext.getString(R.string.ringing_notification_incoming_expert_call_content_text, new Object[] { paramIncomingExpertCallData.getExpertFullName(), paramIncomingExpertCallData.companyName });
    showIncomingCall((CallData) paramIncomingExpertCallData, paramContext, str, expertCallKey);
  }

  /**
   * Returns false without using an id when notifications are not allowed.
   */
  public static boolean showMissedCall(CallData paramCallData, Context paramContext, String paramString1, String paramString2) {
    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(paramContext);

    if (ContextCompat.checkSelfPermission(paramContext, "android.permission.POST_NOTIFICATIONS") != 0) {
      return false;
    }

    getRootManager();

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(paramContext, "missed_call");
    notificationBuilder.setAutoCancel(true);
    notificationBuilder.setColor(LayoutResources.getInstance().getTopBarBackgroundColor(BaseApplication.getContext(), false));

    notificationBuilder.setContentText(paramString1);
    String str = ((AppDelegate) BaseApplication.getInstance()).getString(R.string.app_name);
    paramString1 = paramContext.getString(R.string.ringing_notification_missed_call_content_title, new Object[] { str });
    notificationBuilder.setContentTitle(paramString1);

    // Priority 0 is PRIORITY_DEFAULT.
    notificationBuilder.setPriority(0);

    // Shows the post time so several missed calls can be told apart.
    notificationBuilder.setShowWhen(true);

    notificationBuilder.setSmallIcon(R.drawable.notification_icon);

    // This action has the same text as the ringing tap, but the missed_call channel id makes
    // extractCallData leave the ringing alone.
    PendingIntent pendingIntent = buildActivityIntent(paramContext, "missed_call", defaultMissedAction, paramString2, (Parcelable) paramCallData);
    if (pendingIntent != null)
      notificationBuilder.setContentIntent(pendingIntent);
    Notification notification = notificationBuilder.build();

    // Post-increment: with the counter at 8 this posts id 8 and leaves 9.
    notificationHelper.notify("missed_call", nextNotificationId++, notification);
    return true;
  }

  public static void showMissedExpertCall(IncomingExpertCallData paramIncomingExpertCallData, Context paramContext) {
    getRootManager();

    String str = paramContext.getString(R.string.ringing_notification_missed_expert_call_content_text, new Object[] { paramIncomingExpertCallData.getExpertFullName(), paramIncomingExpertCallData.companyName });
    showMissedCall((CallData) paramIncomingExpertCallData, paramContext, str, expertCallKey);
  }

  /**
   * Explicit broadcast to Receiver with request code 0, so one PendingIntent exists per action.
   * 201326592 is FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT, so a later build for the same action
   * replaces the stored extras.
   */
  public static PendingIntent buildReceiverIntent(Context paramContext, String action, String extra, Parcelable data) {
    Intent intent = new Intent(paramContext, Receiver.class);
    intent.setAction(action);
    if (extra != null && data != null) {
      intent.putExtra(extra, data);
    }
    return PendingIntent.getBroadcast(paramContext, 0, intent, 201326592);
  }

  /**
   * 67108864 is FLAG_IMMUTABLE. The request code comes from the current time, so intents built at
   * different moments become separate PendingIntents, each keeping its own extras.
   */
  public static PendingIntent buildActivityIntent(Context paramContext, String channelId, String action, String extra, Parcelable data) {
    String packageName = paramContext.getApplicationContext().getPackageName();

    Intent intent = paramContext.getPackageManager().getLaunchIntentForPackage(packageName);

    if (intent == null)
      return null;
    intent.setAction(action);
    intent.putExtra(channelIdKey, channelId);

    intent.putExtra(extra, data);

    return PendingIntent.getActivity(paramContext,
        Long.hashCode(System.currentTimeMillis()), intent, 67108864);
  }

  /**
   * Handles only the ignore and timeout actions; any other action is ignored.
   */
  public static class Receiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context param1Context, Intent param1Intent) {
      String action = param1Intent.getAction();

      if (RingingNotifications.getRejectAction().equals(action)) {
        AppLog.info(RingingNotifications.logTag, "Incoming call ignored.");
        RingingNotifications.cancelIncomingCall(param1Context);
      }
      else if (RingingNotifications.getTimeoutAction().equals(action)) {
        RingingNotifications.onCallTimeout(param1Context, param1Intent);
      }
    }
  }

  static {
    // 60 s, i.e. 60000 ms, used for both the notification timeout and the alarm.
    timeoutMillis = TimeUnit.SECONDS.toMillis(60L);

    defaultMissedAction = RingingConstants.actionPrefix + ".default";

    // The launch intent carries the channel id under this key, and the call under the customer or
    // expert key.
    channelIdKey = RingingConstants.extraPrefix + ".channel_id";

    customerCallKey = RingingConstants.extraPrefix + ".customer_call";

    expertCallKey = RingingConstants.extraPrefix + ".expert_call";
  }
}
