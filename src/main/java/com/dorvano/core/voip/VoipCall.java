/*
 * Represents one incoming expert call as a self-managed Telecom connection. create sets the caller
 * name and self-managed property, registers the call with its service, puts it in the ringing
 * state and starts a 60 s timeout timer. The abort, answer, disconnect and reject handlers each
 * return early once the call is disconnected and otherwise end in tearDown. tearDown stops the
 * timer, disconnects and destroys the connection, and removes it from the service. The service is
 * held weakly through VoipConnection and cast back to VoIPService when used.
 */
package com.dorvano.core.voip;

import android.os.CountDownTimer;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;

import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.calls.IncomingExpertCallData;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;
import app.device.DeviceInfo;
import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.core.notifications.NotificationDispatcher;

import text.StringFormatter;

final public class VoipCall
extends Connection
implements LogTagged
{
	/**
	 * 60 000 ms of ringing before the timer built in create fires.
	 */
	static final long CALL_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);
	
	private final LogTagSupplier logTag;
	private final WeakReference<VoipConnection> serviceRef;
	
	private CountDownTimer timeoutTimer;
	
	public final IncomingExpertCallData callData;
	public final String callId;
	
	public final VoipConnection getService()
	{
		return (VoipConnection)Utilities.p(this.serviceRef);
	}
	
	public VoipCall(IncomingExpertCallData data, VoIPService service)
	{
		// The install id followed by the creation time in angle brackets; e.g. install id abc at
		// 1234 ms gives "abc<1234>". Ids are unique per device only down to the millisecond.
		this.callId = String.format(
			Locale.US,
			"%s<%d>",
			DeviceInfo.installId,
			System.currentTimeMillis()
		);
		
		this.logTag = new LogTagSupplier("VoIPCall");
		
		AppLog.debugTagged(this.logTag, "Allocated.");
		
		this.callData = data;
		this.serviceRef = new WeakReference<>(service);
	}
	
	public final static VoipCall create(IncomingExpertCallData data, VoIPService service)
	{
		final VoipCall call = new VoipCall(data, service);
		AppLog.debugTagged(call, "Setting up.");
		
		call.setCallerDisplayName(call.callData.getExpertFullName(), TelecomManager.PRESENTATION_ALLOWED);
		SiteSettingsHelper.setSelfManaged(call);
		
		final VoipConnection connection = call.getService();
		
		// Registering before setRinging makes the call findable by id through
		// VoIPService.findConnection by the time it rings.
		if (connection != null)
			((VoIPService)connection).addConnection(call);
		
		call.setRinging();
		
		if (call.timeoutTimer == null)
		{
			final WeakReference<VoipCall> callRef = new WeakReference<>(call);
			
			call.timeoutTimer = Timers.b(
				CALL_TIMEOUT_MS,
				new FragmentCallbacks(callRef, 8)
			);
			
			call.timeoutTimer.start();
		}
		
		return call;
	}
	
	public final boolean isDisconnected()
	{
		return getState() == STATE_DISCONNECTED;
	}
	
	/**
	 * The timer is cancelled first so it cannot fire on a torn-down call. removeConnection then
	 * cancels the notification and finishes the call screen.
	 */
	public final void tearDown(DisconnectCause cause)
	{
		AppLog.debugTagged(this, "Tearing down.");
		
		if (this.timeoutTimer != null)
		{
			timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
		
		setDisconnected(cause);
		destroy();
		
		final VoipConnection connection = this.getService();
		
		if (connection != null)
			((VoIPService)connection).removeConnection(this);
	}
	
	// Overrides
	
	@Override
	public final void finalize() throws Throwable
	{
		AppLog.debugTagged(this, "Finalized.");
		
		super.finalize();
	}
	
	@Override
	final public LogTagSupplier getLogTag()
	{
		return this.logTag;
	}
	
	@Override
	public final void onAbort()
	{
		if (isDisconnected())
			return;
		
		AppLog.infoTagged(this, "Call canceled.");
		tearDown(new DisconnectCause(DisconnectCause.CANCELED));
	}
	
	/**
	 * Answering does not keep the Telecom call active: the session moves to CustomerActivity and
	 * the connection is disconnected as ANSWERED_ELSEWHERE. Without a reachable service, nothing
	 * is launched and the cause is CANCELED.
	 */
	@Override
	final public void onAnswer()
	{
		if (isDisconnected())
			return;
		
		AppLog.infoTagged(this, "Call accepted.");
		
		final VoipConnection connection = this.getService();
		
		if (connection != null)
		{
			((VoIPService)connection).launchCustomerActivity(this);
			tearDown(new DisconnectCause(DisconnectCause.ANSWERED_ELSEWHERE));
		}
		else
			tearDown(new DisconnectCause(DisconnectCause.CANCELED));
	}
	
	@Override
	public final void onDisconnect()
	{
		if (isDisconnected())
			return;
		
		AppLog.infoTagged(this, "Call closed.");
		tearDown(new DisconnectCause(DisconnectCause.LOCAL));
	}
	
	@Override
	final public void onReject()
	{
		if (isDisconnected())
			return;
		
		AppLog.infoTagged(this, "Call rejected.");
		
		tearDown(new DisconnectCause(DisconnectCause.REJECTED));
	}
	
	/**
	 * Self-managed calls get this callback when the app has to present its own incoming-call UI.
	 * The work goes to a NotificationDispatcher built with this call.
	 */
	@Override
	public final void onShowIncomingCallUi()
	{
		Utilities.i(
			this.getService(),
			new NotificationDispatcher(2, this),
			null
		);
	}
	
	@Override
	final public void onSilence()
	{
		// A disconnected call is left alone, so a late silence request does not re-show its
		// notification.
		if (isDisconnected())
			return;
		
		AppLog.infoTagged(this, "Call ringtone silenced.");
		final VoipConnection connection = this.getService();
		
		if (connection != null)
			VoIPCallNotifications.show((VoIPService)connection, this, true);
	}
	
	@Override
	final public void onStateChanged(int state)
	{
		// This only logs the new state; values not listed are logged with their number.
		final String stateStr;
		
		switch (state)
		{
			case STATE_ACTIVE:
				stateStr = "Active";
				break;
			
			case STATE_DIALING:
				stateStr = "Dialing";
				break;
			
			case STATE_DISCONNECTED:
				stateStr = "Disconnected";
				break;
			
			case STATE_HOLDING:
				stateStr = "Holding";
				break;
			
			case STATE_INITIALIZING:
				stateStr = "Initializing";
				break;
			
			case STATE_NEW:
				stateStr = "New";
				break;
			
			case STATE_PULLING_CALL:
				stateStr = "Pulling Call";
				break;
			
			case STATE_RINGING:
				stateStr = "Ringing";
				break;
			
			default:
				stateStr = StringFormatter.concat(state, "Unknown (", ")");
				break;
		}
		
		final String log = String.format(Locale.US, "Call state changed. [state = '%s']", stateStr);
		AppLog.debugTagged(this, log);
	}
}
