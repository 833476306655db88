package com.dorvano.client.layout.activities;

/**
 * Every refresh type has the same effect: it marks the target layout as pending.
 */
public final class ActivityRefreshTask implements Runnable {

	// Types
	public final int refreshType;

	// Parameters
	public final BaseDrawerActivity target;

	// Initialization
	public ActivityRefreshTask(BaseDrawerActivity target, int refreshType) {
		// Assign constants
		this.refreshType = refreshType;
		this.target = target;
	}

	/** Instance Actions **/
	@Override
	public final void run() {
		// Switch on refresh type
		switch (this.refreshType) {
			case 0:
				// Activate layout pending
				this.target.setLayoutPending(true);
				break;
			case 1:
				// Activate layout pending
				this.target.setLayoutPending(true);
				break;
			default:
				// Activate layout pending
				this.target.setLayoutPending(true);
		}
	}
}
