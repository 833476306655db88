package com.dorvano.core.voip;

import android.content.Context;

import app.callbacks.AppLog;

import com.dorvano.core.utilities.AppStateListener;
import com.dorvano.roots.BaseApplication;

/**
 * A full-screen call intent only opens its screen while the device is idle, so when the app comes
 * back to the foreground the screen of each call still ringing is opened.
 */
final public class BackgroundListener
implements AppStateListener
{
	@Override
	public final void onStateChanged()
	{
		final Context context = BaseApplication.getAppContext();
		
		for (Object connection : VoIPService.getConnections().values())
		{
			final VoipCall call = (VoipCall)connection;
			
			if (call.isDisconnected())
				continue;
			
			AppLog.infoTagged(call, "Application in foreground: showing call screen.");
			context.startActivity(VoIPService.createActivityIntent(context, call.callId, null));
		}
	}
}
