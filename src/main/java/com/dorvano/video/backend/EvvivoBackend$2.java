/*
 * Fits a screen tap onto the camera frame before asking the instant tracker for a point-cloud
 * position, and reports the answer through a PointImmersionListener. startTracking creates the
 * instant tracker with a shared listener, hands this tracker to the native side and starts the
 * calibration timeout. stopTracking reverses those steps in the opposite order and then restarts
 * calibration. The owning EvvivoBackend is reached only through its static accessors.
 */
package com.dorvano.video.backend;

import android.util.Log;

import com.dorvano.client.dependencies.webrtc.activities.ArCalibrationController;
import com.dorvano.video.InputManager;
import com.dorvano.video.TrackerConfig;
import com.evvivo.common.util.Vector2;
import com.evvivo.common.util.Vector3;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerConfiguration;
import com.evvivo.tracker.InstantTrackerListener;

/**
 * Tracker of EvvivoBackend wrapping one Evvivo InstantTracker. A non-null instantTracker means
 * tracking is started.
 */
class EvvivoBackend$2 extends InputBackendTracker {
        private InstantTracker instantTracker = null;
        /**
         * Created once per tracker and passed to every createInstantTracker call, so a restart
         * reuses the same callback object.
         */
        private final InstantTrackerListener wttListener = new EvvivoBackend$2$1(this);
        final EvvivoBackend owner;
        /**
         * Reset to false on each start and passed to the calibration timeout timer. Nothing shown
         * ever sets it to true.
         */
        private boolean showTrackerOverlay = false;

        public EvvivoBackend$2(EvvivoBackend evvivoBackend, TrackerConfig trackerConfig) {
            super(trackerConfig);
            this.owner = evvivoBackend;
        }

        /**
         * Static accessor so the listener class can read the current instant tracker, which may be
         * null.
         */
        public static InstantTracker getInstantTracker(EvvivoBackend$2 backendTracker) {
            return backendTracker.instantTracker;
        }

        @Override
        public boolean isStarted() {
            return this.instantTracker != null;
        }

        @Override
        public void immersePoint(float screenX, float screenY, PointImmersionListener pointImmersionListener) {
            // Fixed-point math with a scale of 1000: each ratio is frame size over display size.
            // The smaller ratio scales both axes and the other axis is shifted to centre. Example:
            // display 1000x500 and frame 1000x1000 give ratioWidth 1000 and ratioHeight 2000, so x
            // = screenX and y = screenY - (500 - 1000)/2 = screenY + 250. A display size of zero
            // makes the integer division throw ArithmeticException.
            int frameWidth = InputManager.getFrameWidth() * 1000;
            int frameHeight = InputManager.getFrameHeight() * 1000;
            int ratioWidth = frameWidth / InputManager.getDisplayWidth();
            int ratioHeight = frameHeight / InputManager.getDisplayHeight();
            float x;
            float y;
            if (ratioHeight > ratioWidth) {
                x = screenX * ratioWidth / 1000f;
                y = screenY * ratioWidth / 1000f - (InputManager.getDisplayHeight() * ratioWidth / 1000 - InputManager.getFrameHeight()) / 2f;
            } else {
                x = screenX * ratioHeight / 1000f - (InputManager.getDisplayWidth() * ratioHeight / 1000 - InputManager.getFrameWidth()) / 2f;
                y = screenY * ratioHeight / 1000f;
            }
            Vector2<Float> vector2 = new Vector2<>(x, y);
            Log.d("EvvivoBackend", "immersePoint() " + vector2);
            // This uses instantTracker directly, so it may only be called while tracking is
            // started.
            this.instantTracker.convertScreenCoordinateToPointCloudCoordinate(vector2, new EvvivoCallbackAdapter(pointImmersionListener));
        }

        /**
         * Passes the screen coordinates without any display-to-frame scaling. The result goes back
         * through applyImmerse with ownCount unchanged, and a failed lookup sends zeros for all
         * three coordinates.
         */
        private void nativeImmerse(float screenX, float screenY, long ownCount) {
            Vector2<Float> vector2 = new Vector2<>(screenX, screenY);
            Log.d("EvvivoBackend", "immersePoint() " + vector2);
            this.instantTracker.convertScreenCoordinateToPointCloudCoordinate(vector2, (success, position) ->
                    EvvivoBackend.applyImmerse(owner, ownCount, success,
                            success ? position.x : 0f, success ? position.y : 0f, success ? position.z : 0f));
        }

        @Override
        public void startTracking() {
            // A second start while an instant tracker exists is only logged, so the native side
            // and the timer are not set up twice.
            if (this.instantTracker != null) {
                Log.w("EvvivoBackend", "startTracking() ignored... already running.");
                return;
            }
            this.showTrackerOverlay = false;
            InstantTrackerConfiguration instantTrackerConfiguration = new InstantTrackerConfiguration();
            // Plane orientation is set to 0.0 and SMART is turned off before the instant tracker
            // is created from this configuration.
            instantTrackerConfiguration.setTrackingPlaneOrientation(0.0f);
            instantTrackerConfiguration.setSMARTEnabled(false);
            this.instantTracker = EvvivoBackend.getEvvivoSDK(this.owner).getTrackerManager().createInstantTracker(this.wttListener, instantTrackerConfiguration);
            // The native side receives this tracker, the one whose instant tracker was just
            // created.
            EvvivoBackend.applyTracking(this.owner, this);
            ((ArCalibrationController) this.listener).startTimeoutTimer(this.showTrackerOverlay);
            Log.d("EvvivoBackend", "startTracking() tracker initialized");
        }

        @Override
        public void stopTracking() {
            // The native side is detached before the instant tracker is destroyed, and this
            // happens even when no tracker exists.
            EvvivoBackend.applyTracking(this.owner, null);
            if (this.instantTracker != null) {
                EvvivoBackend.getEvvivoSDK(this.owner).getTrackerManager().destroyInstantTracker(this.instantTracker);
                this.instantTracker = null;
            }
            ((ArCalibrationController) this.listener).restartCalibration();
            EvvivoBackend.clearArListener(this.owner);
            Log.d("EvvivoBackend", "stopTracking() tracker destroyed");
        }

        /**
         * On failure the listener receives null and position is never read, so position may be
         * null when success is false.
         */
        public static void notifyImmersedPoint(PointImmersionListener pointImmersionListener, boolean success, Vector3<Float> position) {
            if (!success) {
                Log.w("EvvivoBackend", "immersePoint() failed");
            }
            pointImmersionListener.onPoint3D(success ? new float[]{position.x, position.y, position.z} : null);
        }
    }
