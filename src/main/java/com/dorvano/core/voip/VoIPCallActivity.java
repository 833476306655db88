/*
 * Shows the full-screen incoming-call screen for one VoipCall and turns an accept into an answer
 * once the device is unlocked. onCreate looks up the call by the intent's call id and finishes at
 * once if the call is gone or disconnected. Otherwise it wakes the screen below API 33 and
 * registers with VoIPService, so the service can finish this screen when the call ends. An
 * ACTION_ANSWER intent, at creation or later through onNewIntent, starts requestKeyguardDismissal,
 * whose result reaches handleAcceptAfterKeyguard through CallViewBinder.e. getLayoutHelper builds
 * the binding that prepareLayout and bindCallerData fill in.
 */
package com.dorvano.core.voip;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.calls.IncomingExpertCallData;
import databinding.VoipCallBinding;
import app.callbacks.AppLog;
import androidx.viewbinding.ViewBindings;
import bindings.TopBarBinding;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.ViewAddItem;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VoIPCallActivity
extends BaseActivity
{
	/**
	 * Intent action that, once the call is attached, makes the activity ask for keyguard dismissal
	 * and then answer; any other action just shows the screen.
	 */
	public final static String ACTION_ANSWER;
	
	/**
	 * Upper bound of 120 000 ms on the wake lock, so the system releases it even if onDestroy
	 * never runs.
	 */
	private static final long WAKE_LOCK_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(120);
	private static final String WAKE_LOCK_TAG;
	
	private VoipCall callConnection;
	private VoipCallBinding viewBinding;
	private PowerManager.WakeLock wakeLock;
	
	static
	{
		BaseApplication.getInstance();
		ACTION_ANSWER = "com.dorvano.client.glasses.voip.action.answer";
		BaseApplication.getInstance();
		WAKE_LOCK_TAG = "com.dorvano.client.glasses.wakelock.voip";
	}
	
	/**
	 * Reached through CallViewBinder.e with the keyguard outcome. Answering makes VoipCall launch
	 * the customer screen and tear itself down. requireNonNull throws if no call was attached.
	 */
	final public static void handleAcceptAfterKeyguard(VoIPCallActivity activity, boolean dismissed)
	{
		if (dismissed)
		{
			Objects.requireNonNull(activity.callConnection).onAnswer();
			activity.finish();
			return;
		}
		
		AppLog.warnTagged(activity, "Keyguard not dismissed: ignoring accept button press.");
	}
	
	final public static void handleRejectPressed(VoIPCallActivity activity)
	{
		Objects.requireNonNull(activity.callConnection).onReject();
		activity.finish();
	}
	
	@Override
	public final void prepareLayout()
	{
		super.prepareLayout();
		
		hideNavigationBar();
		
		setStatusBarColor(LayoutResources.getInstance().getStatusBarColor(this, false));
		
		setKeepScreenOn(true);
		setShowWhenLocked2();
		
		Utilities.i(viewBinding, new CallViewBinder(this), null);
	}
	
	/**
	 * There are three outcomes. Without a keyguard manager, the accept is dropped as if dismissal
	 * had failed. With the device unlocked, the call is answered at once. With it locked, the
	 * system is asked to dismiss the keyguard, and KeyguardDismissCallback, built with the binder,
	 * reports back.
	 */
	public final void requestKeyguardDismissal()
	{
		final CallViewBinder binder = new CallViewBinder(this);
		final KeyguardManager manager = (KeyguardManager)Utilities.b(KeyguardManager.class, getSystemService(Context.KEYGUARD_SERVICE));
		
		if (manager == null)
		{
			AppLog.warnTagged(this, "Keyguard manager not available.");
			binder.e(false);
			return;
		}
		
		if (!manager.isKeyguardLocked())
		{
			binder.e(true);
			return;
		}
		
		AppLog.infoTagged(this, "Requesting keyguard dismissal.");
		
		manager.requestDismissKeyguard(this, new KeyguardDismissCallback(this, binder));
	}
	
	public final void bindCallerData(VoipCallBinding binding)
	{
		if (callConnection == null)
			return;
		
		IncomingExpertCallData callData = callConnection.callData;
		binding.companyName.setText(callData.companyName);
		binding.expertName.setText(callData.getExpertFullName());
	}
	
	// Overrides
	
	@Override
	public final String getLogName()
	{
		return "VoIPCallActivity";
	}
	
	@Override
	@SuppressWarnings("deprecation") // The screen wake lock level is deprecated.
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final Intent intent = Objects.requireNonNull(getIntent());
		final VoipCall connection = VoIPService.findConnection(intent);
		
		// A missing call means its id is absent from the intent or was already removed from
		// VoIPService's registry, e.g. after the 60 s timeout tore it down.
		if ((connection == null) || connection.isDisconnected())
		{
			finish();
			return;
		}
		
		this.callConnection = connection;
		
		// Covers the case where the binding was built before the call was attached, when
		// bindCallerData had nothing to show.
		if (this.viewBinding != null)
			bindCallerData(this.viewBinding);
		
		// Below API 33, a screen-bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the display on
		// for the ringing call. From 33 on, no lock is taken and wakeLock stays null.
		if (Build.VERSION.SDK_INT < 33)
		{
			final Object serviceObject = Utilities.b(PowerManager.class, getSystemService(Context.POWER_SERVICE));
			
			if (serviceObject != null)
			{
				final PowerManager service = (PowerManager)serviceObject;
				
				AppLog.infoTagged(this, "Setting up wake lock.");
				
				this.wakeLock = service.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					WAKE_LOCK_TAG
				);
				
				this.wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
			}
		}
		
		// Registration lets VoIPService.removeConnection finish this activity when the call ends
		// elsewhere. It comes before the answer handling because answering can tear the call down
		// at once.
		VoIPService.registerActivity(this, connection.callId);
		
		if (ACTION_ANSWER.equals(intent.getAction()))
		{
			if (!connection.isDisconnected())
				requestKeyguardDismissal();
		}
	}
	
	@Override
	public final void onDestroy()
	{
		final VoipCall connection = this.callConnection;
		
		if (connection != null)
			VoIPService.unregisterActivity(connection.callId);
		
		final PowerManager.WakeLock lock = this.wakeLock;
		
		if (lock != null)
		{
			AppLog.infoTagged(this, "Tearing down wake lock.");
			
			// Releasing a lock that is no longer held, such as after the 120 s timeout, would
			// throw, so the lock is checked first.
			if (lock.isHeld())
				lock.release();
			
			this.wakeLock = null;
		}
		
		this.viewBinding = null;
		
		super.onDestroy();
	}
	
	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent. The call is not looked up again, so
		// an answer action applies to the call attached in onCreate.
		setIntent(intent);
		
		final VoipCall connection = this.callConnection;
		
		if (connection == null)
			return;
		
		if (ACTION_ANSWER.equals(intent.getAction()))
		{
			if (!connection.isDisconnected())
				requestKeyguardDismissal();
		}
	}
	
	@Override
	public final ViewAddItem getLayoutHelper()
	{
		// Builds the binding by hand: each required child is looked up in turn. resId keeps the ID
		// of the last lookup, so the exception below names the first view that is missing.
		final View content = getLayoutInflater().inflate(R.layout.voip_call, null, false);
		
		int resId = R.id.buttonAccept;
		final ImageButton buttonAccept = (ImageButton)ViewBindings.findChildViewById(content, resId);
		
		if (buttonAccept != null)
		{
			resId = R.id.labelAccept;
			final TextView labelAccept = (TextView)ViewBindings.findChildViewById(content, resId);
			
			if (labelAccept != null)
			{
				resId = R.id.logoImageview;
				final ImageView logoImageView = (ImageView)ViewBindings.findChildViewById(content, resId);
				
				if (logoImageView != null)
				{
					resId = R.id.m_personCaption;
					final LinearLayout personCaptionLayout = (LinearLayout)ViewBindings.findChildViewById(content, resId);
					
					if (personCaptionLayout != null)
					{
						resId = R.id.m_personEmail;
						final TextView personEmail = (TextView)ViewBindings.findChildViewById(content, resId);
						
						if (personEmail != null)
						{
							resId = R.id.m_personRole;
							final RelativeLayout personRole = (RelativeLayout)ViewBindings.findChildViewById(content, resId);
							
							if (personRole != null)
							{
								resId = R.id.labelReject;
								final TextView labelReject = (TextView)ViewBindings.findChildViewById(content, resId);
								
								if (labelReject != null)
								{
									resId = R.id.m_rejectCall;
									final TextView rejectCall = (TextView)ViewBindings.findChildViewById(content, resId);
									
									if (rejectCall != null)
									{
										resId = R.id.buttonReject;
										final ImageButton buttonReject = (ImageButton)ViewBindings.findChildViewById(content, resId);
				
										if (buttonReject != null)
										{
											resId = R.id.m_userName;
											final TextView userName = (TextView)ViewBindings.findChildViewById(content, resId);
				
											if (userName != null)
											{
												resId = R.id.topBar;
												final View topBarBinding = ViewBindings.findChildViewById(content, resId);
												
												if (topBarBinding != null)
												{
													final TopBarBinding topBar = TopBarBinding.bind(topBarBinding);
													
													this.viewBinding = new VoipCallBinding(
														(ConstraintLayout)content,
														buttonAccept,
														labelAccept,
														logoImageView,
														personCaptionLayout,
														personEmail,
														personRole,
														labelReject,
														rejectCall,
														buttonReject,
														userName,
														topBar
													);
													
													final ConstraintLayout root = this.viewBinding.getRoot();
													return new ViewAddItem(root);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Reached only when a lookup returned null. For example, with labelAccept absent, resId
		// still holds R.id.labelAccept and its resource name ends the message.
		final String resourceName = content.getResources().getResourceName(resId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
}
