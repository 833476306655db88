/*
 * Each of the three dismissal outcomes is reduced to one boolean for binder.e, so the binder never
 * learns whether a refusal was a cancellation or an error.
 */
package com.dorvano.core.voip;

import android.app.KeyguardManager;

import app.callbacks.AppLog;

/**
 * Hands the keyguard dismissal outcome to the binder: true only when the lock screen was
 * dismissed.
 */
final public class KeyguardDismissCallback
extends KeyguardManager.KeyguardDismissCallback
{
	/**
	 * Used only as the log tag.
	 */
	private final VoIPCallActivity activity;
	private final CallViewBinder binder;
	
	public KeyguardDismissCallback(final VoIPCallActivity activity, final CallViewBinder binder)
	{
		this.activity = activity;
		this.binder = binder;
	}
	
	@Override
	public final void onDismissSucceeded()
	{
		// A successful dismissal is not logged.
		this.binder.e(true);
	}
	
	@Override
	public final void onDismissCancelled()
	{
		AppLog.infoTagged(this.activity, "Keyguard dismissal cancelled.");
		this.binder.e(false);
	}
	
	@Override
	public final void onDismissError()
	{
		// Only the log level tells an error apart from a cancellation.
		AppLog.warnTagged(this.activity, "Keyguard dismissal failed.");
		this.binder.e(false);
	}
}
