/*
 * Forwards lifecycle show and hide events to the inherited v call, each wrapped in an
 * ActivityActionBlock whose code tells the two events apart.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.LifecycleListener;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ActivityEventObserver extends BaseObserver implements LifecycleListener {

	// Initialization
	public ActivityEventObserver(Object target) {
		super(target);
	}

	@Override
	public final void onShow() {
		this.v(new ActivityActionBlock(25), null);
	}

	@Override
	public final void onHide() {
		this.v(new ActivityActionBlock(26), null);
	}
}
