/*
 * Stand-in for the Evvivo SDK instant-tracker events.
 */
package com.evvivo.tracker;

import com.evvivo.common.EvvivoError;

public interface InstantTrackerListener {
    void onTrackingStarted(InstantTracker instantTracker, InstantTarget instantTarget);
    void onTracked(InstantTracker instantTracker, InstantTarget instantTarget);
    void onTrackingStopped(InstantTracker instantTracker);
    void onStateChangeFailed(InstantTracker instantTracker, InstantTrackingState state, EvvivoError error);
    void onPlaneRecognized(InstantTracker instantTracker, Plane plane);
    void onPlaneTracked(InstantTracker instantTracker, Plane plane);
    void onPlaneLost(InstantTracker instantTracker, Plane plane);
    void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose pose);
    void onStateChanged(InstantTracker instantTracker, InstantTrackingState state);
}
