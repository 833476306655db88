/*
 * Receives instant-tracker events from the Evvivo SDK and passes them on to the enclosing
 * tracker's listener and to its owning backend's native tracking-lost flag. The listener is
 * declared as TrackerConfig but is always cast to ArCalibrationController, so any other
 * implementation fails with ClassCastException. On tracking start the controller is marked ready,
 * the lost flag is cleared and matrices are sent. Each tracked frame sends matrices again. A stop
 * sends null matrices and sets the lost flag. A failed state change restarts calibration. A change
 * of initialization pose moves the tracker into the Tracking state once it reports that it can.
 */
package com.dorvano.video.backend;

import android.util.Log;

import com.dorvano.client.dependencies.webrtc.activities.ArCalibrationController;
import com.dorvano.video.InputManager;
import com.dorvano.video.TrackerConfig;
import com.evvivo.common.EvvivoError;
import com.evvivo.tracker.InitializationPose;
import com.evvivo.tracker.InstantTarget;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.Plane;

class EvvivoBackend$2$1 implements InstantTrackerListener {
        /**
         * The enclosing tracker. Its listener, its owner and its current InstantTracker are read
         * again on every event rather than cached here.
         */
        final EvvivoBackend$2 tracker;

        public EvvivoBackend$2$1(EvvivoBackend$2 tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onTrackingStarted(InstantTracker instantTracker, InstantTarget instantTarget) {
            Log.d("EvvivoBackend", "onTrackingStarted()");
            ((ArCalibrationController) this.tracker.listener).markReady();
            // The native lost flag is cleared before the first matrices are pushed, so the native
            // side never sees a live pose while it is still flagged as lost.
            EvvivoBackend.applyTrackingLost(this.tracker.owner, false);
            updateMatricesFromTarget(instantTarget);
        }

        @Override
        public void onTracked(InstantTracker instantTracker, InstantTarget instantTarget) {
            updateMatricesFromTarget(instantTarget);
        }

        @Override
        public void onTrackingStopped(InstantTracker instantTracker) {
            Log.d("EvvivoBackend", "onTrackingStopped()");
            ((ArCalibrationController) this.tracker.listener).updateTracking(null, null);
            EvvivoBackend.applyTrackingLost(this.tracker.owner, true);
        }

        @Override
        public void onStateChangeFailed(InstantTracker instantTracker, InstantTrackingState instantTrackingState, EvvivoError evvivoError) {
            Log.d("EvvivoBackend", "onStateChangeFailed()");
            evvivoError.getDescription();
            ((ArCalibrationController) this.tracker.listener).restartCalibration();
        }

        @Override
        public void onPlaneRecognized(InstantTracker instantTracker, Plane plane) {
        }

        @Override
        public void onPlaneTracked(InstantTracker instantTracker, Plane plane) {
        }

        @Override
        public void onPlaneLost(InstantTracker instantTracker, Plane plane) {
        }

        @Override
        public void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose initializationPose) {
            Log.d("EvvivoBackend", "onInitializationPoseChanged()");
            // The null check covers events that arrive while no instant tracker is held. Tracking
            // is requested only once the SDK says it can start, so earlier pose changes are just
            // logged.
            if (EvvivoBackend$2.getInstantTracker(this.tracker) != null && EvvivoBackend$2.getInstantTracker(this.tracker).canStartTracking()) {
                EvvivoBackend$2.getInstantTracker(this.tracker).setState(InstantTrackingState.Tracking);
            }
        }

        @Override
        public void onStateChanged(InstantTracker instantTracker, InstantTrackingState instantTrackingState) {
            Log.d("EvvivoBackend", "onStateChanged() " + instantTrackingState);
        }

        /**
         * The matrices sent to the controller are InputManager's current view and display
         * projection matrices. Nothing is read from the target itself, so every tracked frame
         * reports the global camera state.
         */
        public void updateMatricesFromTarget(InstantTarget instantTarget) {
            TrackerConfig listener = this.tracker.listener;
            float[] viewMatrix = InputManager.getViewMatrix();
            float[] displayProjectionMatrix = InputManager.getDisplayProjectionMatrix();
            InputManager.getDisplayWidth();
            InputManager.getDisplayHeight();
            ((ArCalibrationController) listener).updateTracking(viewMatrix, displayProjectionMatrix);
        }
    }
