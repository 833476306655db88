/*
 * Handle for tracking tied to one TrackerConfig: callers start and stop tracking, ask whether it
 * has started, and request a 2D point's 3D position through PointImmersionListener.
 */
package com.dorvano.video.backend;

import com.dorvano.video.TrackerConfig;

public abstract class InputBackendTracker {
    public abstract boolean isStarted();

    public abstract void startTracking();

    public abstract void stopTracking();

    @FunctionalInterface
    public interface PointImmersionListener {
        void onPoint3D(float[] point3D);
    }

    public abstract void immersePoint(float x, float y, PointImmersionListener callback);

    protected final TrackerConfig listener;

    public InputBackendTracker(TrackerConfig listener) {
        this.listener = listener;
    }
}
