package com.dorvano.client.video.tracker;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvano.client.video.ARListener;
import com.dorvano.client.video.InputManager;
import com.dorvano.client.video.backend.EvvivoBackend;
import com.evvivo.common.EvvivoError;
import com.evvivo.common.util.Vector2;
import com.evvivo.tracker.InitializationPose;
import com.evvivo.tracker.InstantTarget;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerConfiguration;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.Plane;
import com.evvivo.tracker.SmartAvailability;

/**
 * Instant tracker on top of EvvivoBackend. Listener notifications and tracker state changes are
 * posted to the main looper.
 */
public class EvvivoTracker extends TrackingBackend {

    private static final String TAG = EvvivoTracker.class.getName();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final EvvivoBackend inputBackend;

    private InstantTracker instantTracker; //Used to handle the tracker state

    /**
     * 0 means timing has not started. It is reset whenever a new tracker is created.
     */
    private long trackerFailTime = 0;
    private boolean showTrackerOverlay = false;

    @Override
    public boolean isStarted() {
        return instantTracker != null;
    }

    private final InstantTrackerListener wttListener = new InstantTrackerListener() {

        private InstantTrackingState currentTrackingState = InstantTrackingState.Initializing;

        /**
         * Called whenever the tracker changes its state; notifies the listener once tracking begins.
         *
         * @param instantTracker   the affected tracker.
         * @param instantTrackingState new SDK tracking state.
         */
        @Override
        public void onStateChanged(InstantTracker instantTracker, InstantTrackingState instantTrackingState) {
            Log.d(TAG, "onStateChanged()");
            // Every state is recorded, but the listener is notified only when tracking begins.
            currentTrackingState = instantTrackingState;
            handler.post(() -> {
                if (instantTrackingState == InstantTrackingState.Tracking) {
                    listener.onTrackingStarted();
                }
            });
        }

        /**
         * Called whenever the state change failed.
         *
         * @param instantTracker     the affected tracker.
         * @param instantTrackingState   new SDK tracking state.
         * @param evvivoError the error which occurred.
         */
        @Override
        public void onStateChangeFailed(InstantTracker instantTracker, InstantTrackingState instantTrackingState,
                                        EvvivoError evvivoError) {
            Log.d(TAG, "onStateChangeFailed()");
            // This notification is delivered on the SDK callback thread, not posted to the main
            // looper.
            listener.onTrackingFailed("evvivo onStateChangeFailed " + evvivoError.getDescription());
        }

        /**
         * Called whenever the {@link InitializationPose} changes. Switches the tracker to
         * {@link InstantTrackingState#Tracking} once tracking has been startable for more than a second.
         *
         * @param instantTracker the affected tracker.
         * @param initializationPose   given pose by the SDK.
         */
        @Override
        public void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose initializationPose) {
            Log.d(TAG, "onInitializationPoseChanged()");

            if(EvvivoTracker.this.instantTracker == null) {
                return;
            }

            // The timestamp restarts on the first pose and whenever tracking is not startable.
            // Tracking is forced only after more than 1000 ms of continuous startability. For
            // example, startable from t=5000 triggers at t=6001.
            if (trackerFailTime == 0 || !EvvivoTracker.this.instantTracker.canStartTracking()) {
                trackerFailTime = System.currentTimeMillis();
                return;
            }

            if (System.currentTimeMillis() - trackerFailTime > 1_000) {

                handler.post(() -> {
                    if (EvvivoTracker.this.instantTracker != null) {
                        EvvivoTracker.this.instantTracker.setState(InstantTrackingState.Tracking);
                    }
                });
            }
        }

        /**
         * Called when the tracking was just started.
         *
         * @param instantTracker the affected tracker.
         * @param instantTarget          the newly create InstantTarget.
         */
        @Override
        public void onTrackingStarted(InstantTracker instantTracker, InstantTarget instantTarget) {
            Log.d(TAG, "onTrackingStarted()");
            updateMatricesFromTarget(instantTarget);
        }

        /**
         * Called whenever the tracker received a new frame and tracks an image.
         *
         * @param instantTracker the affected tracker.
         * @param instantTarget          the target containing the updates.
         */
        @Override
        public void onTracked(InstantTracker instantTracker, InstantTarget instantTarget) {
            Log.d(TAG, "onTracked()");
            updateMatricesFromTarget(instantTarget);
        }

        /**
         * Called after the tracker has stopped.
         *
         * @param instantTracker the affected tracker.
         */
        @Override
        public void onTrackingStopped(InstantTracker instantTracker) {
            Log.d(TAG, "onTrackingStopped()");
            handler.post(listener::onTrackingStopped);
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

        public void updateMatricesFromTarget(InstantTarget instantTarget) {

            // The matrix is read on the callback thread, so the posted runnable uses the values
            // from this frame.
            final float[] viewMatrix = instantTarget.getViewMatrix();

            handler.post(() -> listener.onTracked(viewMatrix, InputManager.getDisplayProjectionMatrix(), InputManager.getDisplayWidth(), InputManager.getDisplayHeight()));
        }

    };

    public EvvivoTracker(ARListener listener, EvvivoBackend inputBackend) {
        super(listener);
        this.inputBackend = inputBackend;
    }

    @Override
    public void immersePoint(float posX, float posY, PointImmersionListener listener) {
        Vector2<Float, Float> screenPoint = new Vector2<>(posX, posY);
        Log.d(TAG, "immersePoint() "+screenPoint);
        // startTracking() must have created the tracker first. The result is delivered on the main
        // looper, and the point is null on failure.
        instantTracker.convertScreenCoordinateToPointCloudCoordinate(screenPoint, (success, point) -> {
            if(!success) {
                Log.w(TAG, "immersePoint() failed");
            }
            listener.onPoint3D(success ? new float[]{point.x, point.y, point.z} : null);
        }, handler);
    }

    @Override
    public void startTracking() {
        if(instantTracker != null) {
            Log.w(TAG, "startTracking() ignored... already running.");
            return;
        }
        showTrackerOverlay = false;
        inputBackend.getEvvivoSDK().getTrackerManager().isPlatformAssistedTrackingSupported(smartAvailability -> {
            // Intermediate "query ongoing" results are ignored, so this callback may run several
            // times.
            if (smartAvailability == SmartAvailability.CHECKING_QUERY_ONGOING) {
                return;
            }
            if (smartAvailability == SmartAvailability.SUPPORTED ||
                    smartAvailability == SmartAvailability.SUPPORTED_UPDATE_REQUIRED) {
                showTrackerOverlay = true;
            }
            // Checked again here because startTracking() may have been called more than once
            // before availability was answered.
            if(instantTracker != null) {
                return;
            }
            InstantTrackerConfiguration trackerConfig = new InstantTrackerConfiguration();
            trackerConfig.setTrackingPlaneOrientation(0.f);
            trackerConfig.setSMARTEnabled(false);

            showTrackerOverlay = false;

            instantTracker = inputBackend.getEvvivoSDK().getTrackerManager().createInstantTracker(wttListener, trackerConfig);
            // A fresh tracker must wait its own full second of startability.
            trackerFailTime = 0;

            inputBackend.nativeSetTrackingStatus(true);
            listener.onTrackingInitalized(showTrackerOverlay);
            Log.d(TAG, "startTracking() tracker initialized");
        });
    }

    @Override
    public void stopTracking() {
        // Native tracking status is cleared first. The listener is notified even if no tracker
        // existed.
        inputBackend.nativeSetTrackingStatus(false);
        if(instantTracker != null) {
            inputBackend.getEvvivoSDK().getTrackerManager().destroyInstantTracker(instantTracker);
            instantTracker = null;
        }

        listener.onTrackingDestroyed();
        Log.d(TAG, "stopTracking() tracker destroyed");
    }



}
