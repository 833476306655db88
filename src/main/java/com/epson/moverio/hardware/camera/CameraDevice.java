/*
 * Wraps a camera controller so that each public call first checks that a controller is present and
 * which device model DeviceInfoProvider reports, then forwards the work to the controller's
 * CameraHost (camera.device). Most calls act only on the "Interface" model and return 0 on success
 * or -1 on refusal; getProperty returns a CameraProperty or null. The data callback and preview
 * surface are stored as fields on the host and are refused while capturing, so they must be set
 * before startCapture, and startPreview needs the capture stream already running. setProperty
 * checks a whole CameraProperty against the supported formats, frame sizes and value ranges, then
 * sends each setting to the host in a fixed order. stopCapture posts its shutdown to the
 * controller's worker thread instead of running it on the caller's thread.
 */
package com.epson.moverio.hardware.camera;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.epson.moverio.hardware.usb.CameraHost;
import com.epson.moverio.library.CameraControl;
import com.epson.moverio.system.DeviceInfoProvider;
import text.MessageBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 *
 * CameraDevice class provides capture, preview, recording and setup of the camera.
 * Only the "Interface" model is operated; other models are rejected.
 */
public class CameraDevice {
    /**
     * Every method checks this for null first and returns -1 (or null, or does nothing) when it is
     * unset, so clearing it turns the whole object into a no-op.
     */
    public CameraController camera = null;

    /**
     * Only the controller argument is kept, and every later operation reaches the hardware through
     * its device field.
     */
    public CameraDevice(Context context,CaptureStateCallback2 captureStateCallback2,
            CaptureDataCallback captureDataCallback, SurfaceHolder previewHolder, CameraController cameraController)
    {
        camera = cameraController;
    }

    /**
     * Same as the other constructor, but the overload is chosen by the CaptureStateCallback type;
     * only the controller is stored.
     */
    public CameraDevice(Context context,CaptureStateCallback captureStateCallback,
            CaptureDataCallback captureDataCallback, SurfaceHolder previewHolder, CameraController cameraController)
    {
        camera = cameraController;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            camera = null;
        }
    }

    /**
     * Set a callback interface that will be notified by camera.
     *
     * @param callback  Interface to callback
     */
    public int setCaptureDataCallback(CaptureDataCallback callback) {
        // Registers a CaptureDataCallback on the host, returning 0 only if it was stored; with no
        // controller it returns -1 without checking the model.
        if (camera != null) {
            // The "Standalone" model is refused without logging, while "Unknown" and any other
            // string log a warning before returning -1.
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return -1;
            case "Interface":
                // The capture state is checked before the argument, so passing null while
                // capturing logs the capturing error, not the null-argument one.
                if (camera.device.isCapturing()) {
                    Log.e(camera.logTag, "Cannot set callback. Because while capturing.");
                    return -1;
                }
                final CameraHost cameraHost = camera.device;
                Log.d(cameraHost.logTag, "setCaptureDataCallback()");
                if (callback == null) {
                    MessageBuilder.logNullArgument(callback, cameraHost.logTag);
                    return -1;
                }
                // The two callback kinds share one registration: if either slot is already filled
                // both overloads refuse, so at most one data callback of either kind is ever
                // stored here.
                if (cameraHost.captureDataCallback == null && cameraHost.captureDataCallback2 == null) {
                    cameraHost.captureDataCallback = callback;
                    return 0;
                }
                Log.e(cameraHost.logTag, "Already registration of CaptureDataCallback or CaptureDataCallback2.");
                return -1;
            case "Unknown":
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            default:
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            }
        }
        return -1;
    }

    /**
     * Set a callback interface that will be notified by camera.
     *
     * @param callback  Interface to callback
     */
    public int setCaptureDataCallback(CaptureDataCallback2 callback) {
        // Same flow as the CaptureDataCallback overload, but the callback is stored in the host's
        // captureDataCallback2 slot.
        if (camera != null) {
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return -1;
            case "Interface":
                if (camera.device.isCapturing()) {
                    Log.e(camera.logTag, "Cannot set callback. Because while capturing.");
                    return -1;
                }
                final CameraHost cameraHost = camera.device;
                Log.d(cameraHost.logTag, "setCaptureDataCallback()");
                if (callback == null) {
                    MessageBuilder.logNullArgument(callback, cameraHost.logTag);
                    return -1;
                }
                // Checks both slots, so a CaptureDataCallback registered earlier also blocks this
                // one.
                if (cameraHost.captureDataCallback == null && cameraHost.captureDataCallback2 == null) {
                    cameraHost.captureDataCallback2 = callback;
                    return 0;
                }
                Log.e(cameraHost.logTag, "Already registration of CaptureDataCallback or CaptureDataCallback2.");
                return -1;
            case "Unknown":
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            default:
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            }
        }
        return -1;
    }

    /**
     * Set a surface on which to display the image data.
     * The surface can not be set while capturing.
     */
    public int setPreviewSurface(Surface previewSurface) {
        // Stores the surface on the host for preview output, returning 0 only when no capture is
        // running, the argument is non-null and no surface was stored before.
        if (camera != null) {
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return -1;
            case "Interface":
                if (camera.device.isCapturing()) {
                    Log.e(camera.logTag, "Cannot set surface. Because while capturing.");
                    return -1;
                }
                final CameraHost cameraHost = camera.device;
                Log.d(cameraHost.logTag, "setPreviewSurface()");
                if (previewSurface == null) {
                    MessageBuilder.logNullArgument(previewSurface, cameraHost.logTag);
                    return -1;
                }
                // A second surface is refused rather than replacing the first; this method offers
                // no way to clear the stored surface.
                if (cameraHost.previewSurface != null) {
                    Log.e(cameraHost.logTag, "Already registration of Surface.");
                    return -1;
                }
                cameraHost.previewSurface = previewSurface;
                return 0;
            case "Unknown":
                // FALL THROUGH
            default:
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            }
        }
        return -1;
    }

    /**
     * Initialize the camera parameters to default values.
     *
     */
    @Deprecated
    public void setDefaultCameraProperty() {
        // Resets the camera settings to their defaults through the host; failures are not reported
        // to the caller because the method returns nothing.
        if (camera != null) {
            // Unlike the other setters, "Interface" falls through into "Unknown", so both models
            // call applyDefaults and only "Standalone" and unrecognised strings skip it.
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
                // FALL THROUGH
            case "Unknown":
                // An IOException from the host is printed and swallowed, leaving the camera in
                // whatever state the partial reset reached.
                try {
                    camera.device.applyDefaults();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                Log.w(camera.logTag, "Unknown model.");
                break;
            }
        }
    }

    /**
     * Starts capturing image data from the camera.
     */
    public int startCapture() {
        // Returns the host's own result for "Interface"; every other model, and a missing
        // controller, gives -1.
        if (camera != null) {
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return -1;
            case "Interface":
                return camera.device.startCapture();
            case "Unknown":
                // FALL THROUGH
            default:
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            }
        }
        return -1;
    }

    /**
     * Starts displaying the captured image data on the preview surface.
     *
     * If startPreview() is called while not capturing, it does nothing.
     * If startPreview() is called while preview, it does nothing.
     */
    public int startPreview() {
        // Succeeds only when the host's CameraControl exists and is streaming, a preview holder or
        // surface is set, and preview has not already started.
        if (camera != null) {
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return -1;
            case "Interface":
                final CameraHost cameraHost = camera.device;
                final CameraControl cameraControl = cameraHost.cameraControl;
                // A null cameraControl is treated the same as a stopped stream, so calling this
                // before startCapture logs "Not start capture." and returns -1.
                if (cameraControl != null && cameraControl.isStreaming()) {
                    // Either a SurfaceHolder or a Surface is enough; only when both are missing is
                    // the preview refused.
                    if (cameraHost.previewHolder == null && cameraHost.previewSurface == null) {
                        Log.e(cameraHost.logTag, "Can not start preview.");
                        return -1;
                    }
                    // A repeat call returns -1 but logs only at debug level, since it is not
                    // treated as a fault.
                    if (cameraHost.previewStarted) {
                        Log.d(cameraHost.logTag, "Already started preview.");
                        return -1;
                    }
                    // The flag is set before the callbacks run, so a callback that calls
                    // startPreview again sees it as already started.
                    cameraHost.previewStarted = true;
                    // Both state callback kinds are notified if present, the CaptureStateCallback
                    // first and then the CaptureStateCallback2; no frames are moved by this method
                    // itself.
                    CaptureStateCallback stateCallback = cameraHost.captureStateCallback;
                    if (stateCallback != null) {
                        stateCallback.onPreviewStarted();
                    }
                    CaptureStateCallback2 stateCallback2 = cameraHost.captureStateCallback2;
                    if (stateCallback2 != null) {
                        stateCallback2.onPreviewStarted();
                    }
                    return 0;
                }
                Log.e(cameraHost.logTag, "Not start capture.");
                return -1;
            case "Unknown":
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            default:
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            }
        }
        return -1;
    }

    /**
     * Starts recording video from the camera into the given file.
     */
    public int startRecord(File path) {
        // Forwards recording into the given file to the host and returns the host's result for
        // "Interface".
        if (camera != null) {
            final String model = DeviceInfoProvider.getModelType();
            // The null path is checked before the model switch, so even a "Standalone" device logs
            // the null argument.
            if (path == null) {
                MessageBuilder.logNullArgument(path, camera.logTag);
                return -1;
            }
            switch (model) {
            case "Standalone":
                return -1;
            case "Interface":
                return camera.device.startRecord(path);
            case "Unknown":
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            default:
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            }
        }
        return -1;
    }

    /**
     * Takes a picture from the camera into the given file.
     */
    public int takePicture(File path) {
        // Forwards a still capture into the given file to the host; a null path is rejected for
        // every model before the switch, as in startRecord.
        if (camera != null) {
            final String model = DeviceInfoProvider.getModelType();
            if (path == null) {
                MessageBuilder.logNullArgument(path, camera.logTag);
                return -1;
            }
            switch (model) {
            case "Standalone":
                return -1;
            case "Interface":
                return camera.device.takePicture(path);
            case "Unknown":
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            default:
                Log.w(camera.logTag, "Unknown model.");
                return -1;
            }
        }
        return -1;
    }

    /**
     * Stops the preview.
     */
    public void stopPreview() {
        // "Interface" and "Unknown" both call the host's stopPreview; only "Standalone" and
        // unrecognised model strings skip it.
        if (camera != null) {
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
                // FALL THROUGH
            case "Unknown":
                camera.device.stopPreview();
                break;
            default:
                Log.w(camera.logTag, "Unknown model.");
                break;
            }
        }
    }

    /**
     * Stops capture. The shutdown runs on the camera's worker thread.
     */
    public void stopCapture() {
        // Returns as soon as the task is queued, so the capture may still be running when this
        // call returns.
        if (camera != null) {
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
                // FALL THROUGH
            case "Unknown":
                // Queued for both "Interface" and "Unknown"; the task is built from the
                // controller, not from the host.
                CameraShutdownTask shutdownTask = new CameraShutdownTask(camera);
                // A new Handler is made on the worker thread's Looper each call, so the task runs
                // on that thread, after any work already queued there.
                Handler workerHandler = new Handler(camera.workerThread.getLooper());
                workerHandler.post(shutdownTask);
                break;
            default:
                Log.w(camera.logTag, "Unknown model.");
                break;
            }
        }
    }

    /**
     * Stops  record.
     */
    public void stopRecord() {
        // Only clears the host's recording flag; no file or stream is closed directly here.
        if (camera != null) {
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
                // FALL THROUGH
            case "Unknown":
                camera.device.setRecording(false);
                break;
            default:
                Log.w(camera.logTag, "Unknown model.");
                break;
            }
        }
    }

    /**
     * Applies CameraProperty to the camera.
     *
     * Capture format, size and frame rate can not be changed while capturing.
     */
    public int setProperty(final CameraProperty prop) {
        // The flag reads inverted: false means success and true means error, and the final return
        // maps SUCCESS to 0 and anything else to -1.
        final boolean SUCCESS = false;
        final boolean ERROR = true;
        boolean stat = SUCCESS;
        if (camera != null) {
            final String model = DeviceInfoProvider.getModelType();
            if (prop == null) {
                MessageBuilder.logNullArgument(prop, camera.logTag);
                return -1;
            }
            // A closed control connection is refused before any checks, because every setter below
            // talks to the camera through it.
            if (camera.device.controlConnection == null) {
                Log.e(camera.logTag, "Already camera control is closed.");
                return -1;
            }
            // While capturing, the format, width and height, and frame rate must all equal the
            // current values; a change in any one rejects the property, while other settings may
            // still change.
            if (camera.device.isCapturing()
                    && (!camera.device.getCaptureDataFormat().equals(prop.getCaptureDataFormat())
                    || !Arrays.equals(camera.device.getCaptureSize(), prop.getCaptureSize())
                    || camera.device.getCaptureFps() != prop.getCaptureFps())) {
                Log.e(camera.logTag, "Not be changed capture size or frame rate. Because while capturing.");
                Log.e(camera.logTag, "Invalid CameraProperty.");
                stat = ERROR;
            } else {
                // format check
                boolean isSupportedFormat = false;
                {
                    // The format must match one of the controller's supported format strings
                    // exactly; an empty list means every format is rejected.
                    final String format = prop.getCaptureDataFormat();
                    final List<String> formatStrings = camera.getSupportedFormats();
                    // The loop runs to the end of the list instead of breaking, which only costs
                    // time; the result is the same.
                    for (String s : formatStrings) {
                      if (s.equals(format)) isSupportedFormat = true;
                    }
                }

                if (!isSupportedFormat) {
                    Log.e(camera.logTag, "Not supported capture format.");
                    Log.e(camera.logTag, "Invalid CameraProperty.");
                    stat = ERROR;
                } else {
                    boolean isSupportedCapture = false;
                    final int[] size = prop.getCaptureSize();
                    final int fps = prop.getCaptureFps();
                    final String format = prop.getCaptureDataFormat();
                    // Each frame-size entry holds width, height and frame rate in elements 0, 1
                    // and 2 for the chosen format.
                    List<int[]> frameSizes = camera.getFrameSizes(format);
                    // All three must match one entry: for a size of {640, 480} at 30 fps the
                    // property passes only if some entry is {640, 480, 30}; the same size at 15
                    // fps fails if no such entry exists.
                    for (int i = 0; i < frameSizes.size(); ++i) {
                        if(    frameSizes.get(i)[0] == size[0]
                            && frameSizes.get(i)[1] == size[1]
                            && frameSizes.get(i)[2] == fps)
                        {
                            isSupportedCapture = true;
                            break;
                        }
                    }
                    if (!isSupportedCapture) {
                        Log.e(camera.logTag, "Not supported capture info.");
                        Log.e(camera.logTag, "Invalid CameraProperty.");
                        stat = ERROR;
                    } else {
                        // Only the exact strings "auto" and "manual" pass; any other value,
                        // including a different letter case, is rejected.
                        if (     !prop.getExposureMode()
                                .equals("auto")
                            &&   !prop.getExposureMode()
                                .equals("manual")
                        ) {
                            Log.e(camera.logTag,
                                "CameraProperty is bad! (Exposure mode:"
                                + prop.getExposureMode() + ")");
                            Log.e(camera.logTag, "Invalid CameraProperty.");

                            stat = ERROR;
                        } else {
                             // The lower and upper step limits come from elements 0 and 1 of the
                             // per-product entry, looked up by product name even when the mode is
                             // "auto".
                             final int EXPOSURE_LIMIT_LOWER =
                                    CameraController.exposureLimits
                                            .get(DeviceInfoProvider
                                                    .getProductName())[0];
                            final int EXPOSURE_LIMIT_UPPER =
                                    CameraController.exposureLimits
                                            .get(DeviceInfoProvider
                                                    .getProductName())[1];
                             // The step is checked only in manual mode, and the limits are
                             // inclusive: a step equal to either limit passes.
                             if (    prop.getExposureMode()
                                    .equals("manual")
                                && (   prop.getExposureStep()
                                     < EXPOSURE_LIMIT_LOWER
                                 ||    EXPOSURE_LIMIT_UPPER
                                     < prop.getExposureStep()
                                   )
                            ) {
                                Log.e(camera.logTag,
                                    "CameraProperty is bad! (Exposure step:"
                                    + prop.getExposureStep() + ")");
                                Log.e(camera.logTag, "Invalid CameraProperty.");

                                stat = ERROR;
                            } else {
                                // Brightness, sharpness and gain are each checked against the
                                // minimum and maximum carried by the property itself, with both
                                // ends inclusive.
                                if (   prop.getBrightness()
                                        < prop.getBrightnessMin()
                                    || prop.getBrightnessMax()
                                        < prop.getBrightness()
                                ) {
                                    Log.e(camera.logTag,
                                        "CameraProperty is bad! (Brightness:"
                                        + prop.getBrightness() + ")");
                                    Log.e(camera.logTag, "Invalid CameraProperty.");

                                    stat = ERROR;
                                } else {
                                    // Same inclusive range check as brightness, using the
                                    // sharpness limits in the property.
                                    if (   prop.getSharpness()
                                            < prop.getSharpnessMin()
                                        || prop.getSharpnessMax()
                                            < prop.getSharpness()
                                    ) {
                                        Log.e(camera.logTag,
                                            "CameraProperty is bad! (Sharpness:"
                                            + prop.getSharpness() + ")");
                                        Log.e(camera.logTag, "Invalid CameraProperty.");

                                        stat = ERROR;
                                    } else {
                                        // Same inclusive range check, using the gain limits in the
                                        // property; gain is the last value sent when the property
                                        // is applied.
                                        if (   prop.getGain()
                                                < prop.getGainMin()
                                            || prop.getGainMax()
                                                < prop.getGain()
                                        ) {
                                            Log.e(camera.logTag,
                                                "CameraProperty is bad! (Gain:"
                                                + prop.getGain() + ")");
                                            Log.e(camera.logTag, "Invalid CameraProperty.");

                                            stat = ERROR;
                                        } else {
                                            // True when the white balance mode is none of the
                                            // seven accepted strings, so it marks a bad mode
                                            // rather than a good one.
                                            boolean checkWhiteBalance      =
                                                (   !prop.getWhiteBalanceMode().equals("auto")
                                                 && !prop.getWhiteBalanceMode().equals("daylight")
                                                 && !prop.getWhiteBalanceMode().equals("cloudy-daylight")
                                                 && !prop.getWhiteBalanceMode().equals("twilight")
                                                 && !prop.getWhiteBalanceMode().equals("fluorescent")
                                                 && !prop.getWhiteBalanceMode().equals("incandescent")
                                                 && !prop.getWhiteBalanceMode().equals("manual")
                                                );
                                            // The temperature is checked only in manual mode;
                                            // preset modes pass whatever temperature the property
                                            // holds, because they later send fixed values instead.
                                            boolean checkWhiteBalanceDetail  =
                                                (    prop.getWhiteBalanceMode()
                                                        .equals("manual")
                                                    && (   prop.getWhiteBalanceTemperature()
                                                             < prop.getWhiteBalanceTemperatureMin()
                                                          || prop.getWhiteBalanceTemperatureMax()
                                                             < prop.getWhiteBalanceTemperature()
                                                        )
                                                );
                                            // The mode error takes priority, so an unknown mode is
                                            // reported even if its temperature is also out of
                                            // range.
                                            if (checkWhiteBalance) {
                                                Log.e(camera.logTag,
                                                    "CameraProperty is bad! (White balance mode:"
                                                    + prop.getWhiteBalanceMode() + ")");
                                                Log.e(camera.logTag, "Invalid CameraProperty.");

                                                stat = ERROR;
                                            } else {
                                                if (checkWhiteBalanceDetail) {
                                                    Log.e(camera.logTag,
                                                        "CameraProperty is bad! (White balance temperature:"
                                                        + prop.getWhiteBalanceTemperature() + ")");
                                                    Log.e(camera.logTag, "Invalid CameraProperty.");

                                                    stat = ERROR;
                                                } else {
                                                    // The power line mode must be one of the values the
                                                    // property itself lists as supported.
                                                    if (!prop.getSupportedPowerLineFrequencyControlMode()
                                                        .contains(prop.getPowerLineFrequencyControlMode())
                                                    ) {
                                                        Log.e(camera.logTag,
                                                            "CameraProperty is bad! (Power line frequency mode:"
                                                            + prop.getPowerLineFrequencyControlMode() + ")");
                                                        Log.e(camera.logTag, "Invalid CameraProperty.");

                                                        stat = ERROR;
                                                    } else {
                                                        // As with power line frequency, the focus mode is
                                                        // checked against the supported list carried by the
                                                        // property, not read from the camera.
                                                        if (!prop.getSupportedFocusMode()
                                                                .contains(prop.getFocusMode())) {
                                                            Log.e(camera.logTag,
                                                                "CameraProperty is bad! (Focus mode:"
                                                                + prop.getFocusMode() + ")");
                                                            Log.e(camera.logTag, "Invalid CameraProperty.");

                                                            stat = ERROR;
                                                        } else {
                                                            boolean checkChangeModeToManual = false;
                                                            // Reads the camera's current settings so the
                                                            // focus-distance check below depends on the focus
                                                            // mode already in effect.
                                                            CameraProperty beforeProp = camera.readCameraProperty();
                                                            String mode = beforeProp.getFocusMode();
                                                            if (mode.equals("manual")) {
                                                                checkChangeModeToManual = true;
                                                            }
                                                            // The distance range is enforced here only when the
                                                            // current camera focus mode is "manual"; if it is
                                                            // not, an out-of-range distance passes and the apply
                                                            // step logs "setFocusDistance error." without
                                                            // failing the call.
                                                            boolean checkFocusLimitNG =
                                                                (   checkChangeModeToManual
                                                                    && (   prop.getFocusDistance()
                                                                         < prop.getFocusDistanceMin()
                                                                            || prop.getFocusDistanceMax()
                                                                         < prop.getFocusDistance()
                                                                       )
                                                                );
                                                            if (checkFocusLimitNG) {
                                                                Log.e(camera.logTag,
                                                                    "CameraProperty is bad! (Focus:"
                                                                    + prop.getFocusDistance() + ")");
                                                                Log.e(camera.logTag, "Invalid CameraProperty.");

                                                                stat = ERROR;
                                                            } else {
                                                                // The indicator mode is the last check; every
                                                                // setting has now been checked before any value is
                                                                // sent to the camera.
                                                                if (!prop.getSupportedIndicatorMode()
                                                                    .contains(prop.getIndicatorMode())
                                                                ) {
                                                                    Log.e(camera.logTag,
                                                                        "CameraProperty is bad! (Indicator mode:"
                                                                        + prop.getIndicatorMode() + ")");
                                                                    Log.e(camera.logTag, "Invalid CameraProperty.");

                                                                    stat = ERROR;
                                                                } else {
                                                                    // The model is checked only after validation, so a
                                                                    // "Standalone" or unknown model still runs all
                                                                    // checks and logs any property errors before
                                                                    // returning -1.
                                                                    switch (model) {
                                                                    case "Standalone":
                                                                        return -1;
                                                                    case "Interface":
                                                                        break;
                                                                    case "Unknown":
                                                                        // FALL THROUGH
                                                                    default:
                                                                        Log.w(camera.logTag, "Unknown model.");
                                                                        return -1;
                                                                    }
                                                                    final CameraHost cameraHost =
                                                                            camera.device;
                                                                    // stat is still SUCCESS at this point, so a missing
                                                                    // host returns 0 without applying anything.
                                                                    if (null == cameraHost) {
                                                                        Log.w(camera.logTag,
                                                                                "Can not use uvc control.");
                                                                                return SUCCESS == stat ? 0 : -1;
                                                                    } else {
                                                                        // The setters run in this fixed order, and each one
                                                                        // is sent to the camera as soon as it runs. An
                                                                        // IOException partway through leaves the earlier
                                                                        // settings applied and skips the rest, and the
                                                                        // method then returns -1.
                                                                        try {
                                                                            // Width and height come from elements 0 and 1 of the
                                                                            // capture size, already matched against the
                                                                            // frame-size list above.
                                                                            cameraHost.setCaptureSize(prop.getCaptureSize()[0], prop.getCaptureSize()[1]);
                                                                            camera.device.setCaptureFps(prop.getCaptureFps());
                                                                            camera.device.setExposureMode(prop.getExposureMode());
                                                                            // Only manual mode sends an exposure time; in auto
                                                                            // mode the step is ignored.
                                                                            switch (prop.getExposureMode()) {
                                                                            case "auto":
                                                                                break;
                                                                            case "manual":
                                                                                // The step is turned into an index into the
                                                                                // per-product exposure table: a step of 5 with a
                                                                                // minimum of 1 sends element 4.
                                                                                final  int[] EXPOSURE_STEP =
                                                                                    CameraController.exposureVals
                                                                                            .get(DeviceInfoProvider
                                                                                                    .getProductName());
                                                                                // An index past the table end logs an error and
                                                                                // skips the exposure time, but does not fail the
                                                                                // call; a negative index is not caught here.
                                                                                if( prop.getExposureStep() - prop.getExposureStepMin() < EXPOSURE_STEP.length) {
                                                                                    camera.device.setExposureTime(EXPOSURE_STEP[prop.getExposureStep() - prop.getExposureStepMin()]);
                                                                                } else {
                                                                                    Log.e(camera.logTag, "setExposureStep error.");
                                                                                }
                                                                                break;
                                                                            case "Unknown":
                                                                                // FALL THROUGH
                                                                            default:
                                                                                // NOP
                                                                                break;
                                                                            }
                                                                            // These three setters run regardless of the exposure
                                                                            // mode chosen above.
                                                                            camera.device.setBrightness(prop.getBrightness());
                                                                            camera.device.setSharpness(prop.getSharpness());
                                                                            camera.device.setWhiteBalanceMode(prop.getWhiteBalanceMode());
                                                                            // Every preset mode and "manual" send a temperature
                                                                            // after the mode; "auto" sends only the mode.
                                                                            switch (prop.getWhiteBalanceMode()) {
                                                                            case "auto":
                                                                                break;
                                                                            case "daylight":
                                                                                // FALL THROUGH
                                                                            case "cloudy-daylight":
                                                                                // FALL THROUGH
                                                                            case "twilight":
                                                                                // FALL THROUGH
                                                                            case "fluorescent":
                                                                                // FALL THROUGH
                                                                            case "incandescent":
                                                                                // FALL THROUGH
                                                                            case "manual":
                                                                                // Presets map to fixed temperatures: "daylight"
                                                                                // sends 5500, "cloudy-daylight" 6000, "twilight"
                                                                                // 3500, "fluorescent" 4200, "incandescent" 3200, and
                                                                                // "manual" sends the property's own value.
                                                                                int wbTemp = 0;
                                                                                switch (prop.getWhiteBalanceMode()) {
                                                                                case "daylight":
                                                                                    wbTemp = 5500;
                                                                                    break;
                                                                                case "cloudy-daylight":
                                                                                    wbTemp = 6000;
                                                                                    break;
                                                                                case "twilight":
                                                                                    wbTemp = 3500;
                                                                                    break;
                                                                                case "fluorescent":
                                                                                    wbTemp = 4200;
                                                                                    break;
                                                                                case "incandescent":
                                                                                    wbTemp = 3200;
                                                                                    break;
                                                                                case "manual":
                                                                                    wbTemp = prop.getWhiteBalanceTemperature();
                                                                                    break;
                                                                                }
                                                                                // Sent for "manual" too, which already passed the
                                                                                // range check against the property's own temperature
                                                                                // limits.
                                                                                camera.device.setWhiteBalanceTemperature(wbTemp);
                                                                                break;
                                                                            case "Unknown":
                                                                                // NOP
                                                                                break;
                                                                            }
                                                                            // The power line mode string is passed through as it
                                                                            // was checked against the supported list.
                                                                            camera.device.setPowerLineFrequency(prop.getPowerLineFrequencyControlMode());
                                                                            // the capture data format is kept while capturing
                                                                            final String captureDataFormat = prop.getCaptureDataFormat();
                                                                            if (cameraHost.isCapturing() && !captureDataFormat.equals(cameraHost.captureDataFormat)) {
                                                                                Log.e(cameraHost.logTag, "Can not set property. Because capture started.");
                                                                            } else {
                                                                                // This only updates the host field without a device
                                                                                // call, so unlike the setters around it, it cannot
                                                                                // throw an IOException.
                                                                                cameraHost.captureDataFormat = captureDataFormat;
                                                                            }
                                                                            // The mode is sent first; only "manual" then sends a
                                                                            // distance, and the other listed modes need no
                                                                            // further call.
                                                                            camera.device.setFocusMode(prop.getFocusMode());
                                                                            switch (prop.getFocusMode()) {
                                                                            case "auto":
                                                                                // NOP
                                                                                break;
                                                                            case "off":
                                                                                // NOP
                                                                                break;
                                                                            case "unknown":
                                                                                // NOP
                                                                                break;
                                                                            case "manual":
                                                                                final int focusDistance = prop.getFocusDistance();
                                                                                // The range is checked again here because the
                                                                                // earlier check depends on the camera's old focus
                                                                                // mode; out of range only logs an error, and the
                                                                                // call can still return 0.
                                                                                if(prop.getFocusDistanceMin() <= focusDistance
                                                                                        && focusDistance <= prop.getFocusDistanceMax()) {
                                                                                    camera.device.setFocusDistance(focusDistance);
                                                                                } else {
                                                                                    Log.e(camera.logTag, "setFocusDistance error.");
                                                                                }
                                                                                break;
                                                                            }
                                                                            // Indicator mode and gain are sent last, so an
                                                                            // IOException earlier in the block leaves both
                                                                            // unchanged.
                                                                            camera.device.setIndicatorMode(prop.getIndicatorMode());
                                                                            camera.device.setGain(prop.getGain());
                                                                        } catch (IOException e) {
                                                                            e.printStackTrace();
                                                                            // Marking ERROR here makes the final return -1 even
                                                                            // though the settings sent before the exception stay
                                                                            // applied.
                                                                            stat = ERROR;
                                                                        }
                                                                    }
                                                                } // End prop.getIndicatorMode()
                                                            } // End getFocusDistance
                                                        } // End focus
                                                    } // End powerLine
                                                } // End whiteBalance Detail
                                            } // End whiteBalance
                                        } // End gain
                                    } // End sharpness
                                } // End brightness
                            }  // End exposure step
                        } // End exposure mode
                    } // End isSupportedCapture
                } // End isSupportedFormat
            } // End isCapturing
            // Reached after any validation failure or after applying; 0 only when no check failed
            // and no IOException occurred.
            return SUCCESS == stat ? 0 : -1;
        } // End cameraController
        // Reached only when no controller is set.
        return -1;
    }

    /**
     * Returns the current CameraProperty, or null if it is not available.
     */
    public CameraProperty getProperty() {
        // Returns null for a missing controller, for "Standalone", and for unknown models; only
        // "Interface" reads the settings back.
        if (camera != null) {
            switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return null;
            case "Interface":
                // Values are read from the camera through the controller, so they show what the
                // device reports, which can differ from what setProperty last tried to send.
                return camera.readCameraProperty();
            case "Unknown":
                // FALL THROUGH
            default:
                Log.w(camera.logTag, "Unknown model.");
                return null;
            }
        }
        return null;
    }
}
