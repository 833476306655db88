/*
 * Abstract observer built with no target, leaving each subclass to report through isActive whether
 * its instance is active.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

@SuppressWarnings("WeakerAccess")
public abstract class ActivityObserver extends BaseObserver {

	// Instance status
	public abstract boolean isActive();

	/**
	 * Empty Initialization
	 */
	protected ActivityObserver() {
		super(null);
	}
}
