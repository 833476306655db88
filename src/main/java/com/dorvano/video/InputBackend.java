/*
 * Abstract base for a camera input backend: subclasses supply lifecycle (init, destroy, pause,
 * resume), torch, zoom, camera selection and stream reconfiguration, while the defaults here offer
 * no tracker and no barcode scanning. Static methods act as event hooks that forward to
 * InputManager or to the WebRtcActivity it holds, restarting the video capturer when the lens
 * position changes. Each instance reaches its Activity only through a weak reference set by
 * setActivity, which debugText needs before it can query the CameraManager. A static block builds
 * a device model label once, at class load.
 */
package com.dorvano.video;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.video.backend.InputBackendTracker;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public abstract class InputBackend {
    private static final String LOGTAG = "InputBackend";
    /**
     * Device label computed only in the static block below, which is why it can be final.
     */
    protected static final String gfModel;

    /**
     * Held weakly so the backend does not keep the Activity alive; null until setActivity is first
     * called.
     */
    protected WeakReference<Activity> activity = null;

    /**
     * Swaps in the new Activity and returns the previous one, or null if none was set or it has
     * already been collected.
     */
    public Activity setActivity(final Activity activity) {
        Log.i(LOGTAG, "setActivity()");
        final Activity oldActivity = this.activity == null ? null : this.activity.get();
        this.activity = new WeakReference<>(activity);
        return oldActivity;
    }

    public abstract void init();
    public abstract void destroy();

    static {
        final String mfr = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // Avoids repeating the maker: MANUFACTURER "Maker" with MODEL "Maker Z5" gives "Maker Z5",
        // while MODEL "Z5" gives "Maker Z5"; the prefix check is case-sensitive.
        gfModel = model.startsWith(mfr) ? model : (mfr + " " + model);
    }

    public abstract void pause();
    public abstract void resume();

    public abstract boolean toggleTorch(boolean newValue);

    public abstract boolean isTorchActive();

    public abstract void setCameraZoomLevel(float newValue);
    /**
     * Implemented in native code; there is no Java body to override.
     */
    public native void setDigitalZoomLevel(float newValue);

    public abstract void setActiveCamera(int newValue, CameraSelectionCallback cb);
    public abstract int getActiveCamera();
    public abstract int getCameraCount();

    /**
     * Default reports no tracker support by returning null; subclasses override to provide one.
     */
    public InputBackendTracker createTracker(final TrackerConfig cfg) {
        return null;
    }
    /**
     * Default reports no barcode scanning, and the start and stop methods below do nothing.
     */
    public boolean barcodeScannerSupported() {
        return false;
    }
    public void barcodeScannerStart(final BarcodeCallback cb) {}
    public void barcodeScannerStop() {}

    public abstract void reconfigureStream();

    /**
     * Does nothing when InputManager holds no activity; otherwise prepares the capturer before
     * starting it, and the host must be a WebRtcActivity or the cast throws.
     */
    public static void startVideoSource() {
        final ActivityHost2 act = InputManager.activity.get();
        if (act == null) {
            return;
        }
        ((WebRtcActivity)act).prepareVideoCapturer();
        ((WebRtcActivity)act).startVideoCapturer();
    }

    public static void stopVideoSource() {
        final ActivityHost2 act = InputManager.activity.get();
        if (act == null) {
            return;
        }
        ((WebRtcActivity)act).stopVideoCapturer();
    }

    /**
     * Deliberately empty: orientation changes reported here have no effect.
     */
    public static void onCameraOrientationChanged(final int newOrientation) {
    }

    public static void onCameraCountChanged() {
        InputManager.updateCachedCameraCount();
    }

    /**
     * Chooses capturer rotation from the lens facing, then restarts capture. For example,
     * LENS_FACING_BACK sets rotation 90, while front, external and any unrecognised value fall to
     * the shared branch and set 0.
     */
    public static void onCameraPositionChanged(int newPosition) {
        final ActivityHost2 act = InputManager.activity.get();
        if (act == null) {
            return;
        }
        final NativeVideoCapturer cap = ((WebRtcActivity)act).getVideoCapturer();
        if (cap != null) {
            switch (newPosition) {
                case CameraCharacteristics.LENS_FACING_EXTERNAL:
                case CameraCharacteristics.LENS_FACING_FRONT:
                default:
                    cap.setRotation(0);
                    break;
                case CameraCharacteristics.LENS_FACING_BACK:
                    cap.setRotation(90);
                    break;
            }
        }
        // The activity is looked up again, so a restart still happens when no capturer existed,
        // but a missing activity here skips it.
        final ActivityHost2 act2 = InputManager.activity.get();
        if (act2 == null) {
            return;
        }
        ((WebRtcActivity)act2).prepareVideoCapturer();
        ((WebRtcActivity)act2).startVideoCapturer();
    }

    public static void onActiveDeviceRemoved() {
        InputManager.onActiveCameraRemoved();
    }

    /**
     * The sizes argument is ignored; the activity lookup has no effect, and any Throwable it
     * raises, such as from a null activity, is caught and dropped.
     */
    public static void onResolutionListChanged(Size[] sizes) {
        try {
            InputManager.activity.get().getClass();
        } catch (Throwable ignored) {}
    }
    /**
     * Returns 0 in every case; the lookup before it does not affect the result.
     */
    public static int preferredStreamFrameWidth() {
        try {
            InputManager.activity.get().getClass();
        } catch (Throwable ignored) {}
        return 0;
    }
    /**
     * Returns 0 in every case, like preferredStreamFrameWidth.
     */
    public static int preferredStreamFrameHeight() {
        try {
            InputManager.activity.get().getClass();
        } catch (Throwable ignored) {}
        return 0;
    }
    /**
     * Frame and image sizes both come from InputManager's frame width and height, so the two
     * methods return equal sizes.
     */
    public Size getFrameSize() {
        return new Size(InputManager.getFrameWidth(), InputManager.getFrameHeight());
    }
    public Size getImageSize() {
        return new Size(InputManager.getFrameWidth(), InputManager.getFrameHeight());
    }

    /**
     * Builds HTML-tagged text: Build properties of the device first, then one block per camera
     * with its facing, flash, hardware level, capabilities and stream sizes. setActivity must have
     * been called first, since the CameraManager is taken from that activity.
     */
    public String debugText() {
        final StringBuilder sb = new StringBuilder();
        sb.append("<b>BRAND:</b> ")
                .append(Build.BRAND).append('\n')
                .append("<b>MODEL:</b> ")
                .append(Build.MODEL).append('\n')
                .append("<b>MANUFACTURER:</b> ")
                .append(Build.MANUFACTURER).append("\n\n")
                .append("<b>PRODUCT:</b> ")
                .append(Build.PRODUCT).append('\n')
                .append("<b>DEVICE:</b> ")
                .append(Build.DEVICE).append('\n')
                .append("<b>BOARD:</b> ")
                .append(Build.BOARD).append("\n\n")
                .append("<b>build.id:</b> ")
                .append(Build.ID).append('\n')
                .append("<b>build.display.id:</b> ")
                .append(Build.DISPLAY).append("\n\n");
        // If listing camera ids throws CameraAccessException, the outer catch logs it and the
        // result holds only the device header.
        final CameraManager manager = ((CameraManager)activity.get().getSystemService(Context.CAMERA_SERVICE));
        try {
            for (final String id: manager.getCameraIdList()) {
                sb.append("<b>Camera ").append(id).append("</b>");
                // An IllegalArgumentException for one camera is logged and skipped, and the loop
                // moves on to the next id.
                try {
                    final CameraCharacteristics cc = manager.getCameraCharacteristics(id);
                    // Unboxes the Integer; a facing value not listed appends nothing.
                    switch (cc.get(CameraCharacteristics.LENS_FACING)) {
                        case CameraCharacteristics.LENS_FACING_BACK:
                            sb.append(" LENS_FACING_BACK");
                            break;
                        case CameraCharacteristics.LENS_FACING_EXTERNAL:
                            sb.append(" LENS_FACING_EXTERNAL");
                            break;
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            sb.append(" LENS_FACING_FRONT");
                            break;
                    }
                    //noinspection ConstantConditions
                    if (cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        sb.append(", FLASH_AVAILABLE");
                    }
                    // A hardware level not listed appends nothing, leaving only the trailing
                    // colon.
                    switch (cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) {
                        case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                            sb.append(", HARDWARE_LEVEL_LEGACY");
                            break;
                        case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                            sb.append(", HARDWARE_LEVEL_FULL");
                            break;
                        case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                            sb.append(", HARDWARE_LEVEL_LIMITED");
                            break;
                        case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                            sb.append(", HARDWARE_LEVEL_3");
                            break;
                        case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
                            sb.append(", HARDWARE_LEVEL_EXTERNAL");
                            break;
                    }
                    sb.append(":\n");

                    // available capabilities
                    sb.append("<b>REQUEST_AVAILABLE_CAPABILITIES:</b>");
                    // Only capabilities 8 and 11 get names; others print as raw numbers, so [0, 8,
                    // 1] becomes " 0 DEPTH_OUTPUT 1".
                    for (final int capability: cc.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)) {
                        switch (capability) {
                            case 8: // REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT
                                sb.append(" DEPTH_OUTPUT");
                                break;
                            case 11: // REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA
                                sb.append(" LOGICAL_MULTI_CAMERA");
                                break;
                            default:
                                sb.append(' ').append(capability);
                                break;
                        }
                    }
                    sb.append('\n');

                    sb.append("<b>SCALER_AVAILABLE_MAX_DIGITAL_ZOOM:</b> ")
                            .append(cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM))
                            .append('\n');

                    sb.append("<b>SENSOR_INFO_ACTIVE_ARRAY_SIZE:</b> ")
                            .append(cc.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE))
                            .append('\n');

                    sb.append("<b>SCALER_CROPPING_TYPE:</b> ")
                            .append(cc.get(CameraCharacteristics.SCALER_CROPPING_TYPE))
                            .append('\n');

                    sb.append("<b>LENS_INFO_AVAILABLE_FOCAL_LENGTHS:</b> ")
                            .append(Arrays.toString(cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)))
                            .append('\n');

                    { //LENS_POSE_ROTATION
                        // The values are x, y, z, w. For w = 0.7071 the angle is about 1.5708
                        // radians (90 degrees). With an identity rotation (w = 1) the angle is 0
                        // and the axis is undefined, so it is reported as (0, 0, 0).
                        final float[] values = cc.get(CameraCharacteristics.LENS_POSE_ROTATION);
                        // Starts from the raw array text, which reads "null" when the key is
                        // absent.
                        String text = Arrays.toString(values);
                        // convert rotation quaternion into axis-angle
                        if (values != null) {
                            //       angle = acos(q.w) * 2
                            //       axis.x = q.x / sin(angle / 2)
                            //       axis.y = q.y / sin(angle / 2)
                            //       axis.z = q.z / sin(angle / 2)
                            final float angle = (float)Math.acos(values[3]) * 2;
                            // For a unit quaternion s equals sqrt(1 - w²); with w = 0.7071, s is
                            // about 0.7071, so an x of 0.7071 becomes an axis x of about 1.0.
                            final float s = (float)Math.sin(angle / 2);
                            final float x = s != 0 ? values[0] / s : 0;
                            final float y = s != 0 ? values[1] / s : 0;
                            final float z = s != 0 ? values[2] / s : 0;
                            // Appends angle and axis after the raw values, e.g. "[x, y, z, w] |
                            // 1.5708 (1.0, 0.0, 0.0)".
                            text += " | " + angle + " (" + x + ", " + y + ", " + z + ")";
                        }
                        sb.append("<b>LENS_POSE_ROTATION:</b> ")
                                .append(text)
                                .append('\n');
                    }

                    sb.append("<b>SENSOR_ORIENTATION:</b> ")
                            .append(cc.get(CameraCharacteristics.SENSOR_ORIENTATION))
                            .append('\n');

                    final StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    sb.append("<b>SCALER_STREAM_CONFIGURATION_MAP:</b>\n");
                    // Each output format is printed in hex, so 256 appears as "0x100", followed by
                    // its sizes.
                    for (final int output: map.getOutputFormats()) {
                        sb.append("\t<b>0x").append(Integer.toHexString(output)).append("</b> - <small>");
                        int i = 0;
                        for (final Size size: map.getOutputSizes(output)) {
                            if (i > 0) {
                                // Separators go before every size but the first; each seventh size
                                // starts a new indented line, so sizes run seven per line.
                                sb.append(i % 7 == 0 ? ",\n\t\t" : ", ");
                            }
                            sb.append(size.toString());
                            ++i;
                        }
                        sb.append("</small>\n");
                    }

                } catch (IllegalArgumentException e) {
                    Log.e(LOGTAG, "updateDebugText() getCameraCharacteristics failed", e);
                }
                // A blank line follows every camera block, even when reading its characteristics
                // failed.
                sb.append('\n');
            }
        } catch (CameraAccessException e) {
            Log.e(LOGTAG, "updateDebugText() failed", e);
        }

        return sb.toString();
    }
}
