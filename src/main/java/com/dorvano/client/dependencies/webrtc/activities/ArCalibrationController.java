/*
 * Tracks AR calibration for one AssistanceActivity with two flags. The calibrating flag is set
 * while the tracking overlay is shown. The arReady flag is set by markReady and cleared by a
 * restart or a new timeout. applyMatrix hands the activity a matrix or null, but reports tracking
 * found or lost only after calibration has stopped and AR is ready. startTimeoutTimer sets a
 * deadline six seconds ahead, and checkTimeout or retryIfReady ends calibration once that deadline
 * passes or AR is ready. stopCalibration tears the overlay down only once per start.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.os.SystemClock;
import android.widget.TextView;

import app.device.MainThreadHandlers;
import com.dorvano.assistance.ShareMode;
import com.dorvano.client.application.UiActionDispatcher;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseApplication;
import com.dorvano.video.InputManager;
import com.dorvano.video.TrackerConfig;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/** Encapsulates the AR projection-matrix calibration state machine of {@link AssistanceActivity}. */
//region Projection Calibration
public final class ArCalibrationController implements TrackerConfig {
    final AssistanceActivity activity;
    /**
     * Used where the activity is handed to other code; once get() returns null, updateTracking
     * does nothing.
     */
    final WeakReference<AssistanceActivity> activityRef;

    public ArCalibrationController(AssistanceActivity activity, WeakReference<AssistanceActivity> activityRef) {
        this.activity = activity;
        this.activityRef = activityRef;

        arReady = false;
        calibrating = false;
    }

    private boolean arReady;
    private boolean calibrating;

    public static void startCalibration(ArCalibrationController controller) {
        controller.calibrating = true;
        InputManager.createTrackingOverlay(R.raw.init_ar);

        Utilities.i(controller.activityRef.get(), new DispatchBlock(5, controller), null);
    }

    public static void applyMatrix(ArCalibrationController controller, float[] matrix, AssistanceActivity activity) {
        // The incoming matrix only chooses between null and the current display view-projection
        // matrix; its own values are not used.
        float[] vpMatrix = matrix == null ? null : InputManager.getDisplayVPMatrix();
        activity.setProjectionMatrix(vpMatrix);

        // While calibrating, or before markReady, the matrix is stored but no found or lost event
        // fires.
        if (controller.calibrating || !controller.arReady) {
            return;
        }

        if (vpMatrix == null) {
            activity.onTrackingLost();
        } else {
            activity.onTrackingFound();
        }
    }

    private long deadlineMillis;

    public static void checkTimeout(ArCalibrationController controller) {
        // Strictly earlier than now counts as expired; before startTimeoutTimer has run, the
        // deadline is zero, so a check then stops calibration.
        if (controller.deadlineMillis < SystemClock.uptimeMillis()) {
            controller.stopCalibration();
        }
    }

    public final void stopCalibration() {
        // Returning early when not calibrating keeps the overlay from being destroyed twice and
        // the follow-up dispatch from being sent twice.
        if (!calibrating) {
            return;
        }

        calibrating = false;

        InputManager.destroyTrackingOverlay();

        Utilities.i(activityRef.get(), new UiActionDispatcher(15), null);
    }

    public final void restartCalibration() {
        arReady = false;
        // Runs a null tracking update first, so in AR mode the remote side gets a null matrix
        // before calibration restarts.
        updateTracking(null, null);

        calibrating = true;
        MainThreadHandlers.post(new ViewDispatchTask(1, this));
    }

    public final void startTimeoutTimer(boolean visible) {
        // With visible false nothing is scheduled and the previous deadline stays in place.
        if (visible) {
            MainThreadHandlers.post(new ViewDispatchTask(2, this));

            // Calibration times out six seconds from now
            deadlineMillis = SystemClock.uptimeMillis() + 6000L;

            arReady = false;
            MainThreadHandlers.postAtTime(new ViewDispatchTask(3, this), deadlineMillis);
        }
    }

    public final void markReady() {
        arReady = true;
        MainThreadHandlers.post(new ViewDispatchTask(0, this));
    }

    public static void showCalibrationHint(ArCalibrationController controller, AssistanceActivity activity) {
        // isDebugBuild() answers the ARCore setting, which picks native tracking over Evvivo (ARBackendFactory).
        boolean nativeTracking = BaseApplication.getInstance().isDebugBuild();
        long deadline = controller.deadlineMillis;
        TextView view = activity.statusText;
        if (view != null) {
            String format = activity.getString(!nativeTracking ? R.string.assistance_ar_tracking_calibration_evvivo_smart
                    : R.string.assistance_ar_tracking_calibration);
            MainThreadHandlers.execute(new CountdownTicker(activity, deadline, view, format));
        }
        activity.setStatusVisible(true);
    }

    public static void retryIfReady(ArCalibrationController controller) {
        if (controller.arReady) {
            controller.stopCalibration();
        }
    }

    public final void updateTracking(float[] glMatrix, float[] cameraIntrinsics) {
        AssistanceActivity target = activityRef.get();
        if (target != null) {
            target.runOnUiThread(new ActivityTask(4, cameraIntrinsics, this, target));

            // Element 5 is inverted, e.g. 2.0 gives 0.5; with no intrinsics, fovScale is null and
            // is sent as such.
            Float fovScale = cameraIntrinsics == null ? null : 1 / cameraIntrinsics[5];

            if (target.getAssistanceMode() == ShareMode.AUGMENTED_REALITY && !target.isPaused()) {
                target.getProtocolHandler().sendArTracking(glMatrix, fovScale);
            }
        }
    }
}
//endregion
