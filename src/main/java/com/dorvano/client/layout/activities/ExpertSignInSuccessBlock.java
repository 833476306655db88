/*
 * Completion callbacks for expert sign-in. On success a_4 stores the expert as JSON plus a flag,
 * marks the expert connected and no longer connecting, then asks ExpertCoreManager to enable push
 * notifications; h posts SignInRunnable type 2 on the UI thread.
 */
package com.dorvano.client.layout.activities;

import app.callback2.FlagCallback;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.JsonFieldResolver;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;

import org.json.JSONObject;

public final class ExpertSignInSuccessBlock implements Blocks.SuccessBlock, Blocks.SimpleCompletionBlock {

	// References
	public final ExpertSignInActivity activity;

	// Initialization
	public ExpertSignInSuccessBlock(ExpertSignInActivity expertSignInActivity) {
		this.activity = expertSignInActivity;
	}

	/** Interface Actions **/

	// Processing
	@Override
	public void a_4(Object expert) {
		// Save Expert Data
		final JSONObject expertData = Expert.toJson((Expert)expert);
		StorageManager.update(new JsonFieldResolver(expertData, 9));
		StorageManager.update(new FlagCallback(true, 13));

		// Update Instance Status
		UserStatus.setExpertConnected(true);
		UserStatus.setExpertConnecting(false);

		// Enable push notifications
		final ExpertSignInActivity activity = this.activity;
		// The block passed here, with type 0, posts SignInRunnable type 5 on the UI thread when
		// run.
		ExpertCoreManager.getInstance().enablePushNotifications(activity, new ExpertSignInBlock(activity, 0));
	}

	@Override
	public void h(Throwable error, boolean timedOut) {
		final ExpertSignInActivity activity = this.activity;
		// Errors and timeouts are handled the same way; timedOut is not consulted.
		activity.runOnUiThread(new SignInRunnable(activity, 2));
	}
}
