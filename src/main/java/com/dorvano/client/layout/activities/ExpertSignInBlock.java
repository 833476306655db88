package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.data.Blocks;

public final class ExpertSignInBlock implements Blocks.Block {

	// Completion types
	public final int complType;

	// Parameters
	public final ExpertSignInActivity activity;

	/**
	 * Execution Block Initialization
	 * @param inActivity the activity to update
	 * @param actType the type of completion to handle
	 */
	public ExpertSignInBlock(ExpertSignInActivity inActivity, int actType) {
		// Assign constants
		this.complType = actType;
		this.activity = inActivity;
	}

	// Instance actions
	@Override
	public final void b() {
		// Switch on action
		final ExpertSignInActivity activity = this.activity;
		// Type 0 posts SignInRunnable 5 and any other type posts type 1. The default case is
		// listed first but still matches only non-zero types, and its break prevents fall-through.
		switch (this.complType) {
			default: {
				activity.runOnUiThread(new SignInRunnable(activity, 1));
				break;
			}
			case 0: {
				activity.runOnUiThread(new SignInRunnable(activity, 5));
			}
		}
	}
}
