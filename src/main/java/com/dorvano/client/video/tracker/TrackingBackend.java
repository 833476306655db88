/*
 * Base for tracking backends, holding the ARListener. Subclasses start and stop tracking and turn
 * a screen point into a 3D point, which is delivered through PointImmersionListener.
 */
package com.dorvano.client.video.tracker;

import com.dorvano.client.video.ARListener;

public abstract class TrackingBackend {

	protected final ARListener listener;

	protected TrackingBackend(ARListener listener) {
		this.listener = listener;
	}

	public abstract boolean isStarted();

	@FunctionalInterface
	public interface PointImmersionListener {
		void onPoint3D(float[] point);
	}

	public abstract void startTracking();

	public abstract void stopTracking();

	public abstract void immersePoint(float x, float y, PointImmersionListener listener);

}
