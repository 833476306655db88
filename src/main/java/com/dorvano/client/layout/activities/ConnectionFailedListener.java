package com.dorvano.client.layout.activities;

import app.callbacks.AppLog;
import app.device.MainThreadHandlers;

import java.lang.ref.WeakReference;

/**
 * Receives sign-in client connection failures. The activity is held weakly, so a pending callback
 * never keeps a destroyed activity alive.
 */
public final class ConnectionFailedListener implements df.i_2 {

	// References
	public final WeakReference<CustomerActivity> activityRef;

	// Initialization
	public ConnectionFailedListener(WeakReference<CustomerActivity> activityRef) {
		this.activityRef = activityRef;
	}

	/** Instance Actions **/
	@Override
	public final void d(final cf.b result) {
		// Exit Conditions
		final CustomerActivity activity = this.activityRef.get();
		// Once the activity has been collected there is no screen to update, so the failure is
		// dropped without being logged.
		if (activity == null) {
			return;
		}

		// Log Event
		AppLog.criticalTagged(activity, AppLog.format("Google Sign-In API client connection failed. [code = '%d'; message = '%s']", result.b, result.d));
		MainThreadHandlers.runOnMainThread(new CustomerUiAction(activity, 21));
	}
}
