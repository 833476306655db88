/*
 * Runs an ARCore session as the camera input and turns tracking events into calls on an
 * ArCalibrationController. On resume it asks ARCore to install if needed, then starts the native
 * session and the video source; pause stops both in reverse order. createTracker builds the one
 * tracker whose presence the private tracking callbacks check, and stopping it clears the tracker
 * and listener so later events are ignored. There is only one camera, and the activity may be set
 * once.
 */
package com.dorvano.video.backend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import com.dorvano.client.dependencies.webrtc.activities.ArCalibrationController;
import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputBackend;
import com.dorvano.video.InputManager;
import com.dorvano.video.TrackerConfig;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

public class ARCoreBackend extends InputBackend {
    private static final String LOGTAG = "ARCoreBackend";

    /**
     * Set by createTracker and cleared by its stopTracking; the tracking callbacks do nothing
     * while it is null.
     */
    private InputBackendTracker tracker = null;
    private boolean backendActive = false;
    /**
     * Records that requestInstall asked for an install, so the next resume passes false.
     */
    private boolean installRequested;
    private boolean trackingStarted = false;
    /**
     * Stays -1 until setActiveCamera, which always picks 0.
     */
    private int activeCamera = -1;
    private CameraSelectionCallback cameraChangeListener = null;

    /**
     * Holds the listener given to createTracker; the tracking callbacks cast it to
     * ArCalibrationController.
     */
    private TrackerConfig arListener = null;

    @Override
    public void init() {
        // Each init clears the flag, so the next resume may prompt for ARCore again.
        installRequested = false;
        Display display = activity.get().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getRealSize(displaySize);
    }

    @Override
    public void destroy() {
        backendActive = false;
    }

    @Override
    public int getCameraCount() {
        return 1;
    }

    @Override
    public int getActiveCamera() {
        return activeCamera;
    }

    @Override
    public void resume() {
        backendActive = true;
        // Only the first resume after init asks as user-initiated; after INSTALL_REQUESTED the next
        // resume asks with false, which reports the install's outcome instead of prompting again.
        Exception exception = null;
        String message = null;
        try {
            switch (ArCoreApk.getInstance().requestInstall(activity.get(), !installRequested)) {
                case INSTALL_REQUESTED:
                    installRequested = true;
                    // Returns with backendActive set but with no session or video source; the next
                    // resume finishes the start.
                    return;
                default:
                    break;
            }
            nativeStart(activity.get());
        } catch (UnavailableUserDeclinedInstallationException e) {
            message = "Please install ARCore";
            exception = e;
        } catch (UnavailableDeviceNotCompatibleException e) {
            message = "This device does not support AR";
            exception = e;
        } catch (Exception e) {
            message = "Failed to create AR session";
            exception = e;
        }

        // Any failure in requestInstall or nativeStart is logged and leaves the video source
        // stopped.
        if (message != null) {
            Log.e(LOGTAG, "Exception creating session", exception);
            return;
        }
        startVideoSource();
    }

    @Override
    public void pause() {
        // Reverses resume: the video source is stopped first and the native session last.
        stopVideoSource();
        backendActive = false;
        nativeStop();
    }

    @Override
    public void reconfigureStream() {

    }

    @Override
    public void setActiveCamera(int id, CameraSelectionCallback callback) {
        // The requested id is ignored; the callback fires at once with camera 0 and no error.
        cameraChangeListener = callback;
        // FIXME: ARCore backend has only a single camera, we do not support switching camera from ARCore
        activeCamera = 0;
        cameraNotifyCallback(null);
    }

    /**
     * One-shot: the listener is cleared after it fires, so later notifications do nothing until
     * setActiveCamera supplies a new one.
     */
    private void cameraNotifyCallback(String error) {
        if (cameraChangeListener == null) {
            return;
        }

        cameraChangeListener.onCameraEvent(activeCamera, error);
        cameraChangeListener = null;
    }

    @Override
    public boolean toggleTorch(boolean enable) {
        return false;
    }

    @Override
    public boolean isTorchActive() {
        return false;
    }

    @Override
    public void setCameraZoomLevel(float level) {
        // ARCore backend has fixed zoom level
    }

    @Override
    public Activity setActivity(Activity activity) {
        Activity prev = super.setActivity(activity);
        // Setting the same activity again is allowed, replacing a set one throws, and the first
        // call returns null.
        if (prev == activity) {
            return prev;
        } else if (prev != null) {
            throw new RuntimeException("ARCoreBackend doesn't support activity change :-/");
        }
        return null;
    }

    /**
     * All tracking callbacks do nothing without a tracker and need arListener to be a
     * ArCalibrationController.
     */
    private void onTrackingStarted() {
        if (tracker == null) {
            return;
        }

        // Only after this flag is set do updates pass a pose on; earlier updates clear tracking
        // with nulls instead.
        trackingStarted = true;
        ((ArCalibrationController) arListener).markReady();
        Log.d(LOGTAG, "onTrackingStarted()");
    }

    private void onTrackingStopped() {
        if (tracker == null) {
            return;
        }

        trackingStarted = false;
        ((ArCalibrationController) arListener).updateTracking(null, null);
        // Wipe one more time in case a frame was in progress
        ((ArCalibrationController) arListener).updateTracking(null, null);
        Log.d(LOGTAG, "onTrackingStopped()");
    }

    private void onTrackingUpdate(float[] matrix) {
        if (tracker == null) {
            return;
        }

        if (!trackingStarted) {
            ((ArCalibrationController) arListener).updateTracking(null, null);
            return;
        }

        // The camera pose is paired with InputManager's display projection matrix.
        float[] projectionMatrix = InputManager.getDisplayProjectionMatrix();
        InputManager.getDisplayWidth();
        InputManager.getDisplayHeight();
        ((ArCalibrationController) arListener).updateTracking(matrix, projectionMatrix);
    }

    /**
     * Static bridge that lets the anonymous tracker reach the native call with this backend
     * instance.
     */
    private static void immersePointInternal(ARCoreBackend instance, float x, float y, InputBackendTracker.PointImmersionListener listener) {
        instance.nativeImmersePoint(x, y, listener);
    }

    @Override

    public InputBackendTracker createTracker(TrackerConfig listener) {
        // A later call replaces both fields, so only the most recent tracker gets callbacks.
        arListener = listener;
        tracker = new InputBackendTracker(listener) {
            @Override
            public void startTracking() {
                // trackingStarted becomes true only when onTrackingStarted runs, not here.
                trackingStarted = false;
                Log.d(LOGTAG, "startTracking() tracker initialized");
                ((ArCalibrationController) listener).startTimeoutTimer(true);
            }

            @Override
            public void stopTracking() {
                trackingStarted = false;
                ((ArCalibrationController) listener).restartCalibration();
                // Clearing tracker and arListener turns the tracking callbacks into no-ops until
                // createTracker is called again.
                tracker = null;
                arListener = null;
                Log.d(LOGTAG, "stopTracking() tracker destroyed");
            }

            @Override
            public boolean isStarted() {
                return trackingStarted;
            }

            @Override
            public void immersePoint(float x, float y, PointImmersionListener callback) {
                immersePointInternal(ARCoreBackend.this, x, y, callback);
            }
        };
        return tracker;
    }

    private native void nativeStart(Context context);
    private native void nativeStop();
    private native void nativeImmersePoint(float x, float y, InputBackendTracker.PointImmersionListener outListener);
}
