/*
 * Runnable that applies an intent to a CustomerActivity later: type 0 treats it as the launch
 * intent, and every other type as a ringing notification.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;

public final class CustomerActivityTask implements Runnable {

	// Types
	public final int actionType;

	// Parameters
	public final Intent intent;
	public final CustomerActivity activity;

	// Initialization
	public CustomerActivityTask(CustomerActivity act, Intent intent, int type) {
		this.actionType = type;

		// Assign constants
		this.activity = act;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// Switch on action
		final CustomerActivity activity = this.activity;
		switch (this.actionType) {
			case 0:
				// Handle launch intent
				activity.handleLaunchIntent(this.intent);
				break;
			// Any non-zero type, negative ones included, lands here.
			default:
				// Handle ringing notification
				CustomerActivity.handleRingingNotification(this.intent, activity);
		}
	}
}
