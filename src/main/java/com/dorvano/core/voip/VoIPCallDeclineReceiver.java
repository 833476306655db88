/*
 * Handles a decline broadcast. It rejects the matching live call, or, when the call is already
 * gone, cancels its leftover notification using the call id from the intent.
 */
package com.dorvano.core.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import app.callbacks.AppLog;

public class VoIPCallDeclineReceiver
extends BroadcastReceiver
{
	private static final String TAG = "VoIPCallDeclineReceiver";
	
	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		final VoipCall call = VoIPService.findConnection(intent);
		
		if (call != null)
		{
			call.onReject();
			return;
		}
		
		AppLog.warning(TAG, "Call to decline not found: canceling its notification.");
		
		final String callId = VoIPService.getCallId(intent);
		
		// Tag callId with id 0 is the same pair that VoIPService.removeConnection cancels.
		if (callId != null)
			NotificationManagerCompat.from(context).cancel(callId, 0);
	}
}
