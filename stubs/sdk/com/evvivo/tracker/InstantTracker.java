/*
 * Stand-in for the Evvivo SDK instant tracker. It has no engine behind it: it never finds a
 * plane, so it can't start tracking and a screen point never maps to a 3D point.
 */
package com.evvivo.tracker;

import com.evvivo.common.EvvivoError;
import com.evvivo.common.util.Vector2;
import com.evvivo.common.util.Vector3;

public class InstantTracker {
    public interface ScenePickingCallback {
        void onCompletion(boolean success, Vector3<Float> point);
    }

    private final InstantTrackerListener listener;
    InstantTracker(InstantTrackerListener listener) {
        this.listener = listener;
    }

    public boolean canStartTracking() {
        return false;
    }

    public void setState(InstantTrackingState state) {
        listener.onStateChangeFailed(this, state, new EvvivoError(EvvivoError.LICENSE_INVALID, "No tracking engine"));
    }

    public void convertScreenCoordinateToPointCloudCoordinate(Vector2<Float> screenPoint, ScenePickingCallback callback) {
        callback.onCompletion(false, new Vector3<>(0f, 0f, 0f));
    }
}
