package com.dorvano.core.voip;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.callbacks.AppLog;

import com.dorvano.client.glasses.R;

/**
 * The notification of a ringing VoIP call: tag is the call id, id 0, the pair that
 * VoIPService.removeConnection and VoIPCallDeclineReceiver cancel. It uses the "incoming_call"
 * channel, the one with the ringtone.
 */
public abstract class VoIPCallNotifications
{
	private static final String TAG = "VoIPCallNotifications";
	private static final String CHANNEL_ID = "incoming_call";
	
	/**
	 * Posts or replaces the call notification. A silent one replaces it without ringing again.
	 * Returns false when notifications are not permitted.
	 */
	public static boolean show(final VoIPService service, final VoipCall call, final boolean silent)
	{
		if (ContextCompat.checkSelfPermission(service, "android.permission.POST_NOTIFICATIONS") != 0)
		{
			AppLog.warning(TAG, "Call notification not posted: permission not granted.");
			return false;
		}
		
		// Immutable; the request code keeps the intents of different calls apart.
		final int requestCode = call.callId.hashCode();
		final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		
		final PendingIntent screenIntent = PendingIntent.getActivity(service, requestCode,
			VoIPService.createActivityIntent(service, call.callId, null), flags);
		final PendingIntent answerIntent = PendingIntent.getActivity(service, requestCode,
			VoIPService.createActivityIntent(service, call.callId, VoIPCallActivity.ACTION_ANSWER), flags);
		
		final Intent declineIntent = new Intent(service, VoIPCallDeclineReceiver.class);
		VoIPService.putCallId(declineIntent, call.callId);
		final PendingIntent rejectIntent = PendingIntent.getBroadcast(service, requestCode, declineIntent, flags);
		
		final String appName = service.getString(R.string.app_name);
		
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
			.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle(service.getString(R.string.ringing_notification_incoming_call_content_title, appName))
			.setContentText(service.getString(R.string.ringing_notification_incoming_expert_call_content_text,
				call.callData.getExpertFullName(), call.callData.companyName))
			.setCategory(NotificationCompat.CATEGORY_CALL)
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setOngoing(true)
			.setSilent(silent)
			.setContentIntent(screenIntent)
			.setFullScreenIntent(screenIntent, true)
			.addAction(R.drawable.notification_icon, service.getString(R.string.voip_button_reject), rejectIntent)
			.addAction(R.drawable.notification_icon, service.getString(R.string.voip_button_accept), answerIntent);
		
		final Notification notification = builder.build();
		
		// Rings until answered, rejected or timed out.
		if (!silent)
			notification.flags |= Notification.FLAG_INSISTENT;
		
		NotificationManagerCompat.from(service).notify(call.callId, 0, notification);
		return true;
	}
}
