/*
 * Logs a failed Google API client connection with its error code and message, then posts a
 * CustomerUiAction of type 21 for the customer activity to the main thread.
 */
package com.dorvano.client.layout.activities;

import androidx.annotation.NonNull;

import app.callbacks.AppLog;
import app.device.MainThreadHandlers;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;

public final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

	// References
	public final WeakReference<CustomerActivity> activityRef;

	// Initialization
	public ConnectionFailedListener(WeakReference<CustomerActivity> activityRef) {
		this.activityRef = activityRef;
	}

	/** Instance Actions **/
	@Override
	public final void onConnectionFailed(@NonNull final ConnectionResult result) {
		// Exit Conditions
		final CustomerActivity activity = this.activityRef.get();
		// Only a weak reference is held, so once the activity has been collected the failure is
		// ignored.
		if (activity == null) {
			return;
		}

		// Log Event
		AppLog.criticalTagged(activity, AppLog.format("Google Sign-In API client connection failed. [code = '%d'; message = '%s']", result.getErrorCode(), result.getErrorMessage()));
		MainThreadHandlers.runOnMainThread(new CustomerUiAction(activity, 21));
	}
}
