/*
 * Wraps a USB camera host obtained from DeviceInfoProvider. It answers capability queries and
 * takes a snapshot of the camera's current settings. Each constructor fetches the sensor device,
 * registers itself as that device's controller, attaches a listener, optionally requests USB
 * permission, and starts a background HandlerThread. Capability methods switch on the model type
 * and product name that DeviceInfoProvider reports, and static tables keyed by product name map
 * absolute exposure times onto exposure steps. readCameraProperty reads settings through the
 * host's control object into a CameraProperty, returning null when the host, its control or a
 * guarded read is unavailable.
 */
package com.epson.moverio.hardware.camera;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import com.epson.moverio.hardware.usb.CameraHost;
import com.epson.moverio.library.CameraControl;
import com.epson.moverio.library.LibraryException;
import com.epson.moverio.system.DeviceInfoProvider;
import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Provides camera controller.
 * <p/>
 * This class provides camera control function using {@link com.epson.moverio.hardware.usb.CameraHost}.
 */
public class CameraController {
    /**
     * Tag used by every Log call in this class.
     */
    public final String logTag = "d";
    public Context context;
    /**
     * Maps each product-name key to an inclusive {min, max} exposure step range. toExposureElse
     * looks it up with DeviceInfoProvider.getProductName(), so the current product name must be
     * one of these keys.
     */
    public static HashMap<String, int[]> exposureLimits = new HashMap<String, int[]>();
    /**
     * Absolute exposure thresholds per product, one per step. Entry k belongs to step min + k, so
     * each array's length equals max - min + 1 of the matching range: 11 for {-5, 5} and 13 for
     * {-7, 5}.
     */
    public static HashMap<String, int[]> exposureVals = new HashMap<String, int[]>();
    public DeviceInfoProvider system = null;
    /**
     * camera controller object.
     */
    public CameraHost device = null;
    public HandlerThread workerThread = null;
    public boolean initialized = false;

    /**
     * Set by CameraManager.release(); a released controller cannot be opened again.
     */
    public boolean released = false;

    static {
        exposureLimits.put("BT-35E", new int[]{-5, 5});
        exposureLimits.put("BT-45C", new int[]{-7, 5});
        exposureVals.put("BT-35E", new int[]{11, 22, 33, 44, 110, 166, 221, 332, 442, 995, 1991});
        exposureVals.put("BT-45C", new int[]{5, 11, 32, 60, 90, 110, 140, 160, 200, 300, 333, 500, 1000});
        // The "Unknown" key reuses the {-7, 5} range and the 13-value table, so exposure
        // conversion still finds an entry when the product name is reported as "Unknown", a name
        // isSupported accepts on the interface model type.
        exposureLimits.put("Unknown", new int[]{-7, 5});
        exposureVals.put("Unknown", new int[]{5, 11, 32, 60, 90, 110, 140, 160, 200, 300, 333, 500, 1000});
    }

    /**
     * Create a CameraController with a Context.
     *
     * @param context context object.
     */
    public CameraController(Context context) {
        this.context = context;
        system = new DeviceInfoProvider(context);
        device = system.getSensorDevice();
        // The host keeps a reference back to this controller, and the listener built on the next
        // line receives the same controller.
        device.setController(this);
        device.setListener(new DefaultUsbListener(this));
        // Each constructor starts its own HandlerThread named "other"; start() must run before its
        // Looper can be obtained.
        workerThread = new HandlerThread("other");
        workerThread.start();
    }

    /**
     * Create a CameraController with a PermissionGrantResultCallback.
     *
     * @param context            context object.
     * @param permissionCallback PermissionGrantResultCallback object.
     */
    public CameraController(Context context, PermissionGrantResultCallback permissionCallback) {
        this.context = context;
        system = new DeviceInfoProvider(context);
        device = system.getSensorDevice();
        device.setController(this);
        // Unlike the single-argument constructor, this one attaches an IdleUsbListener and has the
        // host request USB permission, passing this controller together with the caller's
        // callback.
        device.setListener(new IdleUsbListener(this));
        device.requestPermission(this, permissionCallback);
        workerThread = new HandlerThread("other");
        workerThread.start();
    }

    /**
     * Check whether the device support this library or not.
     *
     * @return true: supported, false: unsupported
     */
    public boolean isSupported() {
        // Returns true only when the model type is "Interface" and the product name is one of the
        // accepted names or "Unknown". "Standalone", "Unknown" and any other model type return
        // false, and unrecognised names and models are logged.
        switch (DeviceInfoProvider.getModelType()) {
            case "Interface":
                switch (DeviceInfoProvider.getProductName()) {
                    case "BT-40":
                    case "Debug device":
                    case "BT-30C":
                        return false;
                    // An "Unknown" product name on the interface model is accepted as a
                    // camera-only device and matches the "Unknown" exposure tables.
                    case "Unknown":
                        Log.w(logTag, "Detect BT-45C camera only device.");
                        return true;
                    case "BT-35E":
                    case "BT-45C":
                        return true;
                    default:
                        Log.w(logTag, "Unknown product name.");
                        return false;
                }
            case "Standalone":
                return false;
            case "Unknown":
                // Fall thorough
            default:
                Log.e(logTag, "Unknown model.");
                return false;
        }

    }

    /**
     * Getter method of camera controller.
     *
     * @param cc CameraController instance.
     * @return CameraHost instance.
     */
    public static CameraHost getDevice(CameraController cc) {
        // Static accessor that returns whatever the controller's device field holds;
        // readCameraProperty treats a null value there as "no host".
        return cc.device;
    }

    /**
     * Get the supported formats of the camera.
     *
     * @return list of supported formats.
     */
    public List<String> getSupportedFormats() {

        // Only the interface model type delegates to the host; every other model type yields null,
        // so callers must handle a null list.
        switch (DeviceInfoProvider.getModelType()) {
            case "Interface":
                return device.getSupportedFormats();
            case "Standalone":
                return null;
            case "Unknown":
                // Fall thorough
            default:
                Log.w(logTag, "Unknown model.");
                return null;
        }
    }

    /**
     * Get supported frame sizes for the format.
     *
     * @return list of frame sizes.
     */
    public List<int[]> getFrameSizes(String format) {
        // Same dispatch as getSupportedFormats: the format goes unchanged to the host for the
        // interface model type, and null is returned otherwise.
        switch (DeviceInfoProvider.getModelType()) {
            case "Interface":
                return device.getFrameSizes(format);
            case "Standalone":
                return null;
            case "Unknown":
                // Fall thorough
            default:
                Log.w(logTag, "Unknown model.");
                return null;
        }
    }

    /**
     * Convert an absolute exposure time to an exposure step.
     *
     * @param step absolute exposure time.
     * @return exposure step.
     */
    public final int toExposureElse(int step) {
        // Returns the step of the first table value not below the input, clamped to the product's
        // range. Example with the {-5, 5} table: input 50 exceeds 11, 22, 33 and 44, moving ret to
        // -1, then stops at 110, giving -1.
        int min = exposureLimits.get(DeviceInfoProvider.getProductName())[0];
        int max = exposureLimits.get(DeviceInfoProvider.getProductName())[1];
        int val[] = exposureVals.get(DeviceInfoProvider.getProductName());
        int ret = min;
        // Each pass that finds the input above val[i - min] advances ret to the next step. An
        // input above every value therefore leaves ret at max + 1; for example, 5000 gives 6.
        for (int i = min; i <= max; i++) {
            if (step > val[i - min]) {
                ret = i + 1;
            } else {
                break;
            }
        }
        // Clamps the result to [min, max], so the max + 1 case becomes max, which is 5 in that
        // example.
        if (ret < min) {
            return min;
        } else if (max < ret) {
            return max;
        } else {
            return ret;
        }
    }

    /**
     * Read device parameters.
     *
     * @return property object.
     */
    public final CameraProperty readCameraProperty() {
        // Without a host no control reads are possible, so null is returned before any property
        // object is built.
        if (device == null) {
            Log.w(logTag, "Can not use uvc control.");
            return null;
        }

        // Each missing control object and each LibraryException from a guarded read becomes an
        // IOException caught at the end. A partially filled CameraProperty is therefore never
        // returned; the caller gets a complete one or null.
        try {
            CameraProperty ctrlParam = new CameraProperty(this);
            int[] res = device.getCaptureSize();
            ctrlParam.setCaptureSize(res[0], device.getCaptureSize()[1]);
            ctrlParam.setCaptureFps(device.captureInfo[2]);
            // Only manual exposure reads the current absolute exposure time and converts it to a
            // step through toExposureElse. Auto, "Unknown" and any other mode record step 0.
            switch (device.getExposureMode()) {
                case "auto":
                    ctrlParam.setExposureStep(0);
                    break;
                case "Unknown":
                    ctrlParam.setExposureStep(0);
                    break;
                case "manual":
                    if (device.control != null) {
                        try {
                            ctrlParam.setExposureStep(toExposureElse((int) device.control.getValue(CameraControl.CameraProperty.EXPOSURE_TIME_ABSOLUTE)));
                        } catch (LibraryException e) {
                            e.printStackTrace();
                            throw new IOException();
                        }
                    } else {
                        throw new IOException();
                    }
                    break;
                default:
                    ctrlParam.setExposureStep(0);
                    break;
            }
            if (device.control != null) {
                ctrlParam.setExposureStepMin(toExposureElse((int) device.control.getDefault(CameraControl.CameraProperty.EXPOSURE_TIME_ABSOLUTE)));
            } else {
                throw new IOException();
            }
            if (device.control != null) {
                ctrlParam.setExposureStepMax(toExposureElse((int) device.control.getMinimum(CameraControl.CameraProperty.EXPOSURE_TIME_ABSOLUTE)));
            } else {
                throw new IOException();
            }
            ctrlParam.setExposureMode(device.getExposureMode());
            if (device.control != null) {
                try {
                    ctrlParam.setBrightness((int) device.control.getValue(CameraControl.ProcessingProperty.BRIGHTNESS));

                } catch (LibraryException e) {
                    e.printStackTrace();
                    throw new IOException();
                }
            } else {
                throw new IOException();
            }
            if (device.control != null) {
                ctrlParam.setBrightnessMin((int) device.control.getDefault(CameraControl.ProcessingProperty.BRIGHTNESS));
            } else {
                throw new IOException();
            }
            if (device.control != null) {
                ctrlParam.setBrightnessMax((int) device.control.getMinimum(CameraControl.ProcessingProperty.BRIGHTNESS));
            } else {
                throw new IOException();
            }
            if (device.control != null) {
                try {
                    ctrlParam.setSharpness((int) device.control.getValue(CameraControl.ProcessingProperty.SHARPNESS));
                } catch (LibraryException e) {
                    e.printStackTrace();
                    throw new IOException();
                }
            } else {
                throw new IOException();
            }
            if (device.control != null) {
                ctrlParam.setSharpnessMin((int) device.control.getDefault(CameraControl.ProcessingProperty.SHARPNESS));
            } else {
                throw new IOException();
            }
            if (device.control != null) {
                ctrlParam.setSharpnessMax((int) device.control.getMinimum(CameraControl.ProcessingProperty.SHARPNESS));
            } else {
                throw new IOException();
            }
            // Manual and the named preset modes read the live temperature. Auto, "Unknown" and any
            // other mode store the control's maximum temperature instead.
            String mode = device.getWhiteBalanceMode();
            switch (mode) {
                case "manual":
                    // Fall through
                case "incandescent":
                    // Fall through
                case "fluorescent":
                    // Fall through
                case "daylight":
                    // Fall through
                case "cloudy-daylight":
                    // Fall through
                case "twilight":
                    // Read the current value.
                    if (device.control != null) {
                        try {
                            ctrlParam.setWhiteBalanceTemperature((int) device.control.getValue(CameraControl.ProcessingProperty.WHITE_BALANCE_TEMPERATURE));

                        } catch (LibraryException e) {
                            e.printStackTrace();
                            throw new IOException();
                        }
                    } else {
                        throw new IOException();
                    }
                    break;
                case "auto":
                    //Fall through
                case "Unknown":
                    // Fall through
                default:
                    if (device.control != null) {
                        ctrlParam.setWhiteBalanceTemperature((int) device.control.getMaximum(CameraControl.ProcessingProperty.WHITE_BALANCE_TEMPERATURE));
                    } else {
                        throw new IOException();
                    }
                    break;
            }
            if (device.control != null) {
                ctrlParam.setWhiteBalanceTemperatureMin((int) device.control.getDefault(CameraControl.ProcessingProperty.WHITE_BALANCE_TEMPERATURE));
            } else {
                throw new IOException();
            }
            if (device.control != null) {
                ctrlParam.setWhiteBalanceTemperatureMax((int) device.control.getMinimum(CameraControl.ProcessingProperty.WHITE_BALANCE_TEMPERATURE));
            } else {
                throw new IOException();
            }
            ctrlParam.setWhiteBalanceMode(device.getWhiteBalanceMode());
            ctrlParam.setPowerLineFrequencyControlMode(device.getPowerLineFrequencyControlMode());
            ctrlParam.setCaptureDataFormat(device.captureDataFormat);
            // -1 marks an unavailable focus value. Auto mode keeps the host's min and max but has
            // no distance, and modes other than manual or auto set all three to -1.
            switch (device.getFocusMode()) {
                case "manual":
                    if (device.control != null) {
                        int focus = -1;
                        try {
                            // The mode is queried a second time here, so focus stays -1 if the
                            // host reports a different mode on this call.
                            if (device.getFocusMode().equals("manual")) {
                                focus = (int) device.control.getFocusAbsolute();
                            }

                        } catch (LibraryException e) {
                            e.printStackTrace();
                            throw new IOException();
                        }

                        ctrlParam.setFocusDistance(focus);
                    } else {
                        throw new IOException();
                    }
                    // Read min and max value.
                    ctrlParam.setFocusDistanceMin(device.getFocusDistanceMin());
                    ctrlParam.setFocusDistanceMax(device.getFocusDistanceMax());
                    break;
                case "auto":
                    ctrlParam.setFocusDistance(-1);
                    // Read min and max value.
                    ctrlParam.setFocusDistanceMin(device.getFocusDistanceMin());
                    ctrlParam.setFocusDistanceMax(device.getFocusDistanceMax());
                    break;
                default:
                    ctrlParam.setFocusDistance(-1);
                    ctrlParam.setFocusDistanceMin(-1);
                    ctrlParam.setFocusDistanceMax(-1);
                    break;
            }
            ctrlParam.setFocusMode(device.getFocusMode());
            // Defaults to "Unknown", which survives only when extension control 10 exists and
            // returns something other than 0, 1 or 2. A device without that control is reported as
            // "auto".
            String mode2 = "Unknown";
            int i = 0;
            if (device.control != null) {
                try {
                    if (device.control.hasExtensionControl(10)) {
                        i = (int)device.control.getExtensionValue(10);

                        if(i == 0){
                            mode2 = "off";
                        }else if(i == 1){
                            mode2 = "on";
                        }else if(i == 2){
                            mode2 = "auto";
                        }
                    }else{
                        mode2 = "auto";
                    }
                } catch (LibraryException e) {
                    e.printStackTrace();
                    throw new IOException();
                }

            } else {
                throw new IOException();
            }
            ctrlParam.setIndicatorMode(mode2);

            // Gain and its two bounds each become -1 when the control reports no gain support, so
            // callers can tell absent gain from a real zero.
            int gain = 0;
            if (device.control != null) {
                if (!device.control.hasGain()) {
                    gain = -1;
                } else {
                    try {
                        gain = (int) device.control.getGain();
                    } catch (LibraryException e) {
                        e.printStackTrace();
                        throw new IOException();
                    }
                }

            } else {
                throw new IOException();
            }

            ctrlParam.setGain(gain);

            int gainMax = 0;
            if (device.control != null) {
                if (!device.control.hasGain()) {
                    gainMax = -1;
                } else {
                    gainMax = (int) device.control.getGainMinimum();
                }
            } else {
                throw new IOException();
            }

            ctrlParam.setGainMax(gainMax);

            int gainMin = 0;
            if (device.control != null) {
                if (device.control.hasGain()) {
                    gainMin = (int) device.control.getGainDefault();
                } else {
                    gainMin = -1;
                }
            } else {
                throw new IOException();
            }

            ctrlParam.setGainMin(gainMin);

            // Reached only after every read above has succeeded.
            return ctrlParam;
        } catch (IOException e) {
            // The stack trace is printed and execution falls through to the null return below.
            e.printStackTrace();
        }

        return null;
    }
}
