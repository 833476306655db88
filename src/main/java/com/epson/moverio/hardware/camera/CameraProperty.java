package com.epson.moverio.hardware.camera;

import android.util.Log;

import com.epson.moverio.library.CameraControl;
import com.epson.moverio.system.DeviceInfoProvider;

import java.util.List;

/**
 * This is CameraProperty class.<br>
 * Property values of CaptureDevice is obtained with this class.
 */
public class CameraProperty {
    /** Exposure mode : Automatic exposure */
    public final static String EXPOSURE_MODE_AUTO = "auto";
    /** Exposure Mode : Manual exposure */
    public final static String EXPOSURE_MODE_MANUAL = "manual";
    /** Exposure Mode : Unknown */
    public final static String EXPOSURE_MODE_UNKNOWN = "Unknown";
    /** White balance mode : Automatic white balance */
    public final static String WHITE_BALANCE_MODE_AUTO = "auto";
    /**
     * White balance mode : Manual white balance
     */
    @Deprecated
    public final static String WHITE_BALANCE_MODE_MANUAL = "manual";
    /** White balance mode : Unknown */
    public final static String WHITE_BALANCE_MODE_UNKNOWN = "Unknown";
    /** White balance mode : daylight */
    public final static String WHITE_BALANCE_MODE_DAYLIGHT = "daylight";
    /** White balance mode : cloudy-daylight */
    public final static String WHITE_BALANCE_MODE_CLOUDY_DAYLIGHT = "cloudy-daylight";
    /** White balance mode : twilight */
    public final static String WHITE_BALANCE_MODE_TWILIGHT = "twilight";
    /** White balance mode : incandescent  */
    public final static String WHITE_BALANCE_MODE_INCANDESCENT = "incandescent";
    /** White balance mode : fluorescent */
    public final static String WHITE_BALANCE_MODE_FLUORESCENT = "fluorescent";
    /** Power line noise reduction mode : Disabled */
    public final static String POWER_LINE_FREQUENCY_CONTROL_MODE_DISABLE = "disable";
    /** Power line noise reduction mode : 50Hz */
    public final static String POWER_LINE_FREQUENCY_CONTROL_MODE_50HZ = "50Hz";
    /** Power line noise reduction mode : 60Hz */
    public final static String POWER_LINE_FREQUENCY_CONTROL_MODE_60HZ = "60Hz";
    /** Power line noise reduction mode : Unknown */
    public final static String POWER_LINE_FREQUENCY_CONTROL_MODE_UNKNOWN = "Unknown";
    /** Capture data format : RGB565 */
    public final static String CAPTURE_DATA_FORMAT_RGB_565 = "rgb565";
    /** Capture data format : H264 */
    public final static String CAPTURE_DATA_FORMAT_H264 = "h264";
    /** Capture data format : ARGB8888  */
    public final static String CAPTURE_DATA_FORMAT_ARGB_8888 = "argb8888";
    /** Capture data format : YUY2 */
    public final static String CAPTURE_DATA_FORMAT_YUY2 = "yuy2";
    /**  Capture data format : Unknown */
    public final static String CAPTURE_DATA_FORMAT_UNKNOWN = "Unknown";
    /**
     * Focus control mode : Manual focus
     */
    public final static String FOCUS_MODE_MANUAL = "manual";
    /**
     * Focus control mode : Continuous auto focus
     */
    public final static String FOCUS_MODE_AUTO = "auto";
    /** Focus control mode : FocusOFF */
    public final static String FOCUS_MODE_OFF = "off";
    /** Focus control mode : Unknown */
    public final static String FOCUS_MODE_UNKNOWN  ="unknown";
    /**
     * LED mode : LED normal operation
     */
    public final static String INDICATOR_MODE_AUTO = "auto";
    /**
     * LED mode : LED always illuminated
     */
    public final static String INDICATOR_MODE_ON = "on";
    /**
     * LED mode : LED is not illuminated
     */
    public final static String INDICATOR_MODE_OFF = "off";
    /** LED mode : Unknown  */
    public final static String INDICATOR_MODE_UNKNOWN = "Unknown";

    /**
     * Numeric values start at 0 and modes start at the "Unknown" strings until a setter runs. No
     * setter checks a value against its min and max.
     */
    public int exposureStep = 0;
    public int exposureStepMin = 0;
    public int exposureStepMax = 0;
    public int brightness = 0;
    public int brightnessMin = 0;
    public int brightnessMax = 0;
    public int whiteBalanceTemperature = 0;
    public int whiteBalanceTemperatureMin = 0;
    public int whiteBalanceTemperatureMax = 0;
    /**
     * These defaults equal the *_UNKNOWN constants. Focus mode alone uses lowercase "unknown", so
     * compare against the constants, not a literal. Several constants share strings such as
     * "auto", so a string alone does not say which property it came from.
     */
    public String exposureMode = "Unknown";
    public String whiteBalanceMode = "Unknown";
    public String powerLineFrequencyControlMode = "Unknown";
    public int captureWidth = 0;
    public int captureHeight = 0;
    public int captureFps = 0;
    public String captureDataFormat = "Unknown";
    public String focusMode = "unknown";
    public int focusDistance = 0;
    public int focusDistanceMin = 0;
    public int focusDistanceMax = 0;
    public String indicatorMode = "Unknown";
    public int gain = 0;
    public int gainMin = 0;
    public int gainMax = 0;
    public int sharpness = 0;
    public int sharpnessMin = 0;
    public int sharpnessMax = 0;

    /**
     * Only getSupportedCaptureInfo, getSupportedCaptureDataFormat and
     * getSupportedPowerLineFrequencyControlMode check this for null. The other lookups that use it
     * fail with a null controller.
     */
    public CameraController cameraHelper = null;

    public CameraProperty(CameraController ch) {
        this.cameraHelper = ch;
    }

    /**
     * Return exposure processing value
     */
    public int getExposureStep() {
        return this.exposureStep;
    }

    /**
     * Set exposure processing value
     */
    public void setExposureStep(int exposureStep) {
        // The setters here only change this object's field; nothing in this class sends the value
        // to the device.
        this.exposureStep = exposureStep;
    }

    /**
     * Obtain the minimum value of Exposure processing value
     */
    public int getExposureStepMin() {
        return this.exposureStepMin;
    }

    /**
     * Set the minimum value of Exposure processing value
     */
    public void setExposureStepMin(int exposureStepMin) {
        this.exposureStepMin = exposureStepMin;
    }

    /**
     * Obtain the maximum value of Exposure processing value
     */
    public int getExposureStepMax() {
        return this.exposureStepMax;
    }

    /**
     * Set the maximum value of Exposure processing value
     */
    public void setExposureStepMax(int exposureStepMax) {
        this.exposureStepMax = exposureStepMax;
    }

    /**
     * Return brightness value
     */
    public int getBrightness() {
        return this.brightness;
    }

    /**
     * Set brightness value
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * Obtain minimum brightness value
     */
    public int getBrightnessMin() {
        return this.brightnessMin;
    }

    /**
     * Set minimum brightness value
     */
    public void setBrightnessMin(int brightnessMin) {
        this.brightnessMin = brightnessMin;
    }

    /**
     * Obtain the maximum value of brightness
     */
    public int getBrightnessMax() {
        return this.brightnessMax;
    }

    /**
     * Set the maximum value of brightness
     */
    public void setBrightnessMax(int brightnessMax) {
        this.brightnessMax = brightnessMax;
    }

    /**
     * Obtain the value of red gain and blue gain in mixing .
     */
    @Deprecated
    public int getWhiteBalanceTemperature() {
        return this.whiteBalanceTemperature;
    }

    /**
     * Set the value of red gain and blue gain in mixing.
     */
    @Deprecated
    public void setWhiteBalanceTemperature(int whiteBalanceTemperature) {
        this.whiteBalanceTemperature = whiteBalanceTemperature;
    }

    /**
     * Obtain minimum red gain and the value of the blue gain in mixing.
     */
    @Deprecated
    public int getWhiteBalanceTemperatureMin() {
        return this.whiteBalanceTemperatureMin;
    }

    /**
     * Set minimum red gain and the value of the blue gain in mixing.
     */
    public void setWhiteBalanceTemperatureMin(int whiteBalanceTemperatureMin) {
        this.whiteBalanceTemperatureMin = whiteBalanceTemperatureMin;
    }

    /**
     * Obtain the maximum value of red gain and the value of the blue gain in mixing.
     */
    @Deprecated
    public int getWhiteBalanceTemperatureMax() {
        return this.whiteBalanceTemperatureMax;
    }

    /**
     * Set the maximum value of red gain and the value of the blue gain in mixing.
     */
    public void setWhiteBalanceTemperatureMax(int whiteBalanceTemperatureMax) {
        this.whiteBalanceTemperatureMax = whiteBalanceTemperatureMax;
    }

    /**
     * Return the exposure mode
     */
    public String getExposureMode() {
        return this.exposureMode;
    }

    /**
     * Set the exposure mode
     */
    public void setExposureMode(String exposureMode) {
        this.exposureMode = exposureMode;
    }

    /**
     * Return information about the white balance mode
     */
    public String getWhiteBalanceMode() {
        return this.whiteBalanceMode;
    }

    /**
     * Set the white balance mode
     */
    public void setWhiteBalanceMode(String whiteBalanceMode) {
        this.whiteBalanceMode = whiteBalanceMode;
    }

    /**
     * Return power line noise reduction mode information .
     */
    public String getPowerLineFrequencyControlMode() {
        return this.powerLineFrequencyControlMode;
    }

    /**
     * Set power line noise reduction mode information
     */
    public void setPowerLineFrequencyControlMode(String powerLineFrequencyControlMode) {
        this.powerLineFrequencyControlMode = powerLineFrequencyControlMode;
    }

    /**
     * Return capture size information .
     */
    public int[] getCaptureSize() {
        // A new two-element array {width, height} is built on each call, so changing it does not
        // change this object.
        return new int[]{this.captureWidth, this.captureHeight};
    }

    /**
     * Set capture size information .
     */
    public void setCaptureSize(int captureWidth, int captureHeight) {
        // Width and height are always set together.
        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
    }

    /**
     * Return capture frame rate information .
     */
    public int getCaptureFps() {
        return this.captureFps;
    }

    /**
     * Set capture frame rate information .
     */
    public void setCaptureFps(int captureFps) {
        this.captureFps = captureFps;
    }

    /**
     * Return capture data format information .
     */
    public String getCaptureDataFormat() {
        return this.captureDataFormat;
    }

    /**
     * Set capture data format information .
     */
    public void setCaptureDataFormat(String captureDataFormat) {
        this.captureDataFormat = captureDataFormat;
    }

    /**
     * Obtain distance of current focus value
     */
    public int getFocusDistance() {
        return this.focusDistance;
    }

    /**
     * Set distance of current focus value
     */
    public void setFocusDistance(int focusDistance) {
        this.focusDistance = focusDistance;
    }

    /**
     * Obtain focus mode
     */
    public String getFocusMode() {
        return this.focusMode;
    }

    /**
     * Set focus mode
     */
    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    /**
     * Obtain the minimum distance of focus values
     */
    public int getFocusDistanceMin() {
        return this.focusDistanceMin;
    }

    /**
     * Set the minimum distance of focus values
     */
    public void setFocusDistanceMin(int focusDistanceMin) {
        this.focusDistanceMin = focusDistanceMin;
    }

    /**
     * Obtain the maximum distance of focus values
     */
    public int getFocusDistanceMax() {
        return this.focusDistanceMax;
    }

    /**
     * Set the maximum distance of focus values
     */
    public void setFocusDistanceMax(int focusDistanceMax) {
        this.focusDistanceMax = focusDistanceMax;
    }

    /**
     * Return information about LED illumination mode
     */
    public String getIndicatorMode() {
        return this.indicatorMode;
    }

    /**
     * Set LED illumination mode
     */
    public void setIndicatorMode(String indicatorMode) {
        this.indicatorMode = indicatorMode;
    }

    /**
     * Return value of gain
     */
    public int getGain() {
        return this.gain;
    }

    /**
     * Set value of gain
     */
    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Obtain minimum gain value
     */
    public int getGainMin() {
        return this.gainMin;
    }

    /**
     * Set minimum gain value
     */
    public void setGainMin(int gainMin) {
        this.gainMin = gainMin;
    }

    /**
     * Obtain the maximum value of gain
     */
    public int getGainMax() {
        return this.gainMax;
    }

    /**
     * Set the maximum value of gain
     */
    public void setGainMax(int gainMax) {
        this.gainMax = gainMax;
    }

    /**
     * Return resolution and frame rate list
     */
    public List<int[]> getSupportedCaptureInfo() {
        if (this.cameraHelper != null) {
            // The lookup uses whatever format is currently stored, so calling setCaptureDataFormat
            // first changes the list returned. The method returns null when there is no
            // controller.
            String format = this.captureDataFormat;

            return this.cameraHelper.getFrameSizes(format);
        }
        return null;
    }

    /**
     * Return the list of supported LED illumination mode
     */
    public List<String> getSupportedIndicatorMode() {
        // A list is returned only for "Interface". Standalone gets null silently; any other model
        // is logged and also gets null.
        DeviceInfoProvider info = this.cameraHelper.system;
        switch (info.getModelType()) {
            case "Interface":
                List<String> result = this.cameraHelper.device.getIndicatorModes();
                return result;
            case "Standalone":
                break;
            case "Unknown":
            default:
                Log.w(this.cameraHelper.logTag, "Unknown model.");
                break;
        }
        return null;
    }

    /**
     * Return capture data format list .
     */
    public List<String> getSupportedCaptureDataFormat() {
        if (this.cameraHelper != null) {
            return this.cameraHelper.getSupportedFormats();
        }
        return null;
    }

    /**
     * Return the list of power line noise reduction modes
     */
    public List<String> getSupportedPowerLineFrequencyControlMode() {
        if (this.cameraHelper != null) {
            // Same model rule as the indicator and focus lists, but guarded against a null
            // controller.
            switch (DeviceInfoProvider.getModelType()) {
                case "Interface":
                    return this.cameraHelper.device.getPowerLineFrequencyModes();
                case "Standalone":
                    break;
                case "Unknown":
                default:
                    Log.w(this.cameraHelper.logTag, "Unknown model.");
                    break;
            }
        }
        return null;
    }

    /**
     * Return the list of supported focus control mode.
     */
    public List<String> getSupportedFocusMode() {
        // Returns null for every model except "Interface".
        DeviceInfoProvider info = this.cameraHelper.system;
        switch (info.getModelType()) {
            case "Interface":
                List<String> result = this.cameraHelper.device.getFocusModes();
                return result;
            case "Standalone":
                break;
            case "Unknown":
            default:
                Log.w(this.cameraHelper.logTag, "Unknown model.");
        }
        return null;
    }

    /**
     * Whether or not the gain processing is supported
     */
    public boolean isGainControlSupported() {
        DeviceInfoProvider info = this.cameraHelper.system;
        switch (info.getModelType()) {
            case "Interface":
                // A host without camera control reports gain as unsupported rather than failing.
                CameraControl control = this.cameraHelper.device.cameraControl;
                if (control == null)
                    return false;
                return control.hasGain();
            case "Standalone":
                return false;
            case "Unknown":
            default:
                Log.w(this.cameraHelper.logTag, "Unknown model.");
                return false;
        }
    }

    /**
     * Return minimum value of sharpness
     */
    public int getSharpnessMin() {
        return this.sharpnessMin;
    }
    /**
     * Set minimum value of sharpness
     */
    public void setSharpnessMin(int sharpnessMin) {
        this.sharpnessMin = sharpnessMin;
    }

    /**
     * Return maximum value of sharpness
     */
    public int getSharpnessMax() {
        return this.sharpnessMax;
    }
    /**
     * Set maximum value of sharpness
     */
    public void setSharpnessMax(int sharpnessMax) {
        this.sharpnessMax = sharpnessMax;
    }

    /**
     * Return current set value of sharpness<br>
     * Info: Default is 0 .
     */
    public int getSharpness() {
        return this.sharpness;
    }
    /**
     * Set current value of sharpness
     */
    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    /**
     * Whether or not the sharpness is supported
     */
    public boolean isSharpnessControlSupported() {
        DeviceInfoProvider info = this.cameraHelper.system;
        switch (info.getModelType()) {
            case "Interface":
                // Same rule as gain: no camera control, or a model other than "Interface", means
                // unsupported.
                CameraControl control = this.cameraHelper.device.cameraControl;
                if (control == null)
                    return false;
                return control.hasSharpness();
            case "Standalone":
                return false;
            case "Unknown":
            default:
                Log.w(this.cameraHelper.logTag, "Unknown model.");
                return false;
        }
    }
}
