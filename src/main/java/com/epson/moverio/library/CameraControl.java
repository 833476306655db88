package com.epson.moverio.library;

import com.epson.moverio.hardware.usb.CameraHost;
import com.epson.moverio.library.usb.UsbException;
import com.epson.moverio.library.usb.UsbJNI;
import com.epson.moverio.library.usb.UvcVideoStream;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera control.
 */
public class CameraControl {

    /**
     * A camera listener.
     */
    public interface CameraListener {
    }

    /**
     * Receives stream errors and forwards them to the listener. USB failures are wrapped in a
     * LibraryException that carries the mapped error code, and any other throwable is passed on
     * unchanged.
     */
    public class ErrorCallback2 implements UvcVideoStream.Callback2 {
        public ResultHolder result = new ResultHolder(null);
        public final CameraControl outer = CameraControl.this;

        @Override
        public void onError(Throwable exception) {
            // The field is read once, so both branches report to the same object. The listener
            // must also implement CameraHost.UsbDeviceEvents, or the cast below throws
            // ClassCastException.
            CameraListener listener = CameraControl.this.listener;
            if (exception instanceof UsbException) {
                UsbException e = (UsbException) exception;
                ErrorCode errorCode = ErrorCode.fromUsbCode(e.errorCode);
                LibraryException wrapper = new LibraryException(errorCode);
                ((CameraHost.UsbDeviceEvents) listener).onError(wrapper);
            } else {
                ((CameraHost.UsbDeviceEvents) listener).onError(exception);
            }
        }
    }

    /**
     * A unit type of the camera. A unit type is used to specify a parameter type of the camera.
     */
    public enum UnitType {
        /**
         * Input terminal based parameters, focus for example.
         */
        InputTerminal(2),
        /**
         * Processing unit based parameters, white balance for example.
         */
        ProcessingUnit(5),
        /**
         * Extension unit based parameters.
         */
        ExtensionUnit(6);

        /**
         * The numeric type is not stored. Callers compare constants by identity only.
         */
        UnitType(int type) {}

        /**
         * Anything other than an input terminal or processing unit maps to ExtensionUnit. So the
         * default branch in ControlEntry is never reached through this mapping.
         */
        public static UnitType fromUnitType(UvcVideoStream.UnitType unitType) {
            if (unitType == UvcVideoStream.UnitType.InputTerminal) {
                return InputTerminal;
            } else if (unitType == UvcVideoStream.UnitType.ProcessingUnit) {
                return ProcessingUnit;
            } else {
                return ExtensionUnit;
            }
        }
    }

    public interface ControlId {}

    /**
     * Identifies an extension unit control by its raw selector. Each ControlEntry gets its own
     * instance and lookups compare by reference, so a new RawControl with an equal selector never
     * matches an entry.
     */
    public static final class RawControl implements ControlId {
        public int selector;

        RawControl(int selector) {
            this.selector = selector;
        }

        @Override
        public String toString() {
            // Prints only the selector, for example "3" for selector 3.
            return Integer.toString(selector);
        }
    }

    /**
     * Controls of the camera terminal (input terminal) unit.
     */
    public enum CameraProperty implements ControlId {
        /**
         * The leading number is not stored. A device control is matched only through usbControl,
         * by reference.
         */
        SCANNING_MODE(1, UvcVideoStream.CameraControl.SCANNING_MODE),
        AUTO_EXPOSURE_MODE(2, UvcVideoStream.CameraControl.AUTO_EXPOSURE_MODE),
        AUTO_EXPOSURE_PRIORITY(3, UvcVideoStream.CameraControl.AUTO_EXPOSURE_PRIORITY),
        EXPOSURE_TIME_ABSOLUTE(4, UvcVideoStream.CameraControl.EXPOSURE_TIME_ABSOLUTE),
        EXPOSURE_TIME_RELATIVE(5, UvcVideoStream.CameraControl.EXPOSURE_TIME_RELATIVE),
        FOCUS_ABSOLUTE(6, UvcVideoStream.CameraControl.FOCUS_ABSOLUTE),
        FOCUS_RELATIVE(7, UvcVideoStream.CameraControl.FOCUS_RELATIVE),
        FOCUS_AUTO(8, UvcVideoStream.CameraControl.FOCUS_AUTO),
        IRIS_ABSOLUTE(9, UvcVideoStream.CameraControl.IRIS_ABSOLUTE),
        IRIS_RELATIVE(10, UvcVideoStream.CameraControl.IRIS_RELATIVE),
        ZOOM_ABSOLUTE(11, UvcVideoStream.CameraControl.ZOOM_ABSOLUTE),
        ZOOM_RELATIVE(12, UvcVideoStream.CameraControl.ZOOM_RELATIVE),
        PAN_TILT_ABSOLUTE(13, UvcVideoStream.CameraControl.PAN_TILT_ABSOLUTE),
        PAN_TILT_RELATIVE(14, UvcVideoStream.CameraControl.PAN_TILT_RELATIVE),
        ROLL_ABSOLUTE(15, UvcVideoStream.CameraControl.ROLL_ABSOLUTE),
        ROLL_RELATIVE(16, UvcVideoStream.CameraControl.ROLL_RELATIVE),
        PRIVACY(17, UvcVideoStream.CameraControl.PRIVACY);

        /**
         * Compared with == against a descriptor's control, so both sides must be the same constant
         * object.
         */
        public final UvcVideoStream.ControlId usbControl;

        CameraProperty(int id, UvcVideoStream.CameraControl usbControl) {
            this.usbControl = usbControl;
        }
    }

    /**
     * Controls of the processing unit.
     */
    public enum ProcessingProperty implements ControlId {
        BACKLIGHT_COMPENSATION(1, UvcVideoStream.ProcessingControl.BACKLIGHT_COMPENSATION),
        BRIGHTNESS(2, UvcVideoStream.ProcessingControl.BRIGHTNESS),
        CONTRAST(3, UvcVideoStream.ProcessingControl.CONTRAST),
        GAIN(4, UvcVideoStream.ProcessingControl.GAIN),
        POWER_LINE_FREQUENCY(5, UvcVideoStream.ProcessingControl.POWER_LINE_FREQUENCY),
        HUE(6, UvcVideoStream.ProcessingControl.HUE),
        SATURATION(7, UvcVideoStream.ProcessingControl.SATURATION),
        SHARPNESS(8, UvcVideoStream.ProcessingControl.SHARPNESS),
        GAMMA(9, UvcVideoStream.ProcessingControl.GAMMA),
        WHITE_BALANCE_TEMPERATURE(10, UvcVideoStream.ProcessingControl.WHITE_BALANCE_TEMPERATURE),
        WHITE_BALANCE_TEMPERATURE_AUTO(11, UvcVideoStream.ProcessingControl.WHITE_BALANCE_TEMPERATURE_AUTO),
        WHITE_BALANCE_COMPONENT(12, UvcVideoStream.ProcessingControl.WHITE_BALANCE_COMPONENT),
        WHITE_BALANCE_COMPONENT_AUTO(13, UvcVideoStream.ProcessingControl.WHITE_BALANCE_COMPONENT_AUTO),
        DIGITAL_MULTIPLIER(14, UvcVideoStream.ProcessingControl.DIGITAL_MULTIPLIER),
        DIGITAL_MULTIPLIER_LIMIT(15, UvcVideoStream.ProcessingControl.DIGITAL_MULTIPLIER_LIMIT),
        HUE_AUTO(16, UvcVideoStream.ProcessingControl.HUE_AUTO);

        public final UvcVideoStream.ControlId usbControl;

        ProcessingProperty(int id, UvcVideoStream.ProcessingControl usbControl) {
            this.usbControl = usbControl;
        }
    }

    /**
     * Binds one device control descriptor to a library ControlId. Which ControlId is used depends
     * on the kind of unit that owns the descriptor.
     */
    public final class ControlEntry {
        public UvcVideoStream.ControlDescriptor descriptor;
        public ControlId controlId;

        ControlEntry(InterfaceUnit interfaceUnit, UvcVideoStream.ControlDescriptor descriptor) {
            this.descriptor = descriptor;

            // The owning unit's descriptor is read here, so the InterfaceUnit passed in must
            // already have its descriptor assigned.
            switch (UnitType.fromUnitType(interfaceUnit.descriptor.getUnitType())) {
                case InputTerminal:
                    ControlId controlId = null;
                    UvcVideoStream.ControlId id1 = descriptor.control;
                    for (CameraProperty controlId3 : CameraProperty.values()) {
                        if (controlId3.usbControl == id1) {
                            controlId = controlId3;
                            break;
                        }
                    }
                    // This stays null when the terminal reports a control with no CameraProperty
                    // counterpart. Such an entry can never be found by lookup, because a null id
                    // is rejected there.
                    this.controlId = controlId;
                    break;

                case ProcessingUnit:
                    controlId = null;
                    id1 = descriptor.control;
                    for (ProcessingProperty controlId3 : ProcessingProperty.values()) {
                        if (controlId3.usbControl == id1) {
                            controlId = controlId3;
                            break;
                        }
                    }
                    // This stays null when the processing unit reports a control with no
                    // ProcessingProperty counterpart.
                    this.controlId = controlId;
                    break;

                case ExtensionUnit:
                    RawControl controlId2;
                    // Every control of an extension unit must be an ExtensionControl, or this cast
                    // throws ClassCastException.
                    UvcVideoStream.ExtensionControl exControlId = (UvcVideoStream.ExtensionControl) descriptor.control;

                    // A new RawControl is made per entry, and that instance is the only key that
                    // finds this entry.
                    controlId2 = new RawControl(exControlId.id);
                    this.controlId = controlId2;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

    }

    /**
     * Wraps one unit descriptor and builds one entry per control, in descriptor order.
     */
    public final class InterfaceUnit {
        public UvcVideoStream.UnitDescriptor descriptor;
        public ArrayList<ControlEntry> controls;

        InterfaceUnit(UvcVideoStream.UnitDescriptor descriptor) {
            // This must be assigned before the loop, because each ControlEntry reads this unit's
            // descriptor while it is constructed.
            this.descriptor = descriptor;
            List<UvcVideoStream.ControlDescriptor> controlDescriptorList = descriptor.controls;
            ArrayList<ControlEntry> controlEntryList = new ArrayList<>();
            for (UvcVideoStream.ControlDescriptor d : controlDescriptorList) {
                controlEntryList.add(new ControlEntry(this, d));
            }
            this.controls = controlEntryList;
        }

        /**
         * Matches by reference. An enum constant matches itself, and a RawControl matches only the
         * instance stored in an entry. Returns the first match, or null for a null id or when
         * nothing matches.
         */
        public ControlEntry findControl(ControlId controlId) {
            if (controlId == null) {
                return null;
            }
            for (ControlEntry c : controls) {
                if (c.controlId == controlId) {
                    return c;
                }
            }
            return null;
        }
    }

    public final class ResultHolder {
        public UvcVideoStream.Frame info;

        ResultHolder(UvcVideoStream.Frame info) {
            this.info = info;
        }
    }

    public UvcVideoStream device;

    public List<InterfaceUnit> units;

    public boolean ready;

    public CameraListener listener;

    /**
     * The unit and control lists are built once here. Later lookups never re-read the device
     * descriptors.
     */
    public CameraControl(CameraSession session, UvcVideoStream device) {
        this.device = device;

        List<UvcVideoStream.UnitDescriptor> unitDescriptorList = device.unitDescriptors;
        List<InterfaceUnit> interfaceUnitList = new ArrayList<>();
        for (UvcVideoStream.UnitDescriptor i : unitDescriptorList) {
            interfaceUnitList.add(new InterfaceUnit(i));
        }

        this.units = interfaceUnitList;

        ready = true;

        // Timestamping is switched on both in the Java-side flag and in the native stream, so that
        // the two agree.
        this.device.timestamped = true;

        UsbJNI.setTimestamped(this.device.nativeHandle, true);
    }

    /**
     * Current hue.
     */
    public long getHue() throws LibraryException {
        return getValue(ProcessingProperty.HUE);
    }

    /**
     * Maximum hue.
     */
    public long getHueMaximum() {
        return getMaximum(ProcessingProperty.HUE);
    }

    /**
     * Current power line frequency.
     */
    public long getPowerLineFrequency() throws LibraryException {
        return getValue(ProcessingProperty.POWER_LINE_FREQUENCY);
    }

    /**
     * Maximum power line frequency.
     */
    public long getPowerLineFrequencyMaximum() {
        return getMaximum(ProcessingProperty.POWER_LINE_FREQUENCY);
    }

    /**
     * A current saturation.
     */
    public long getSaturation() throws LibraryException {
        return getValue(ProcessingProperty.SATURATION);
    }

    /**
     * A maximum saturation.
     */
    public long getSaturationMaximum() {
        return getMaximum(ProcessingProperty.SATURATION);
    }

    /**
     * A current sharpness.
     */
    public long getSharpness() throws LibraryException {
        return getValue(ProcessingProperty.SHARPNESS);
    }

    /**
     * A maximum sharpness.
     */
    public long getSharpnessMaximum() {
        return getMaximum(ProcessingProperty.SHARPNESS);
    }

    /**
     * A minimum sharpness.
     */
    public long getSharpnessMinimum() {
        return getMinimum(ProcessingProperty.SHARPNESS);
    }

    /**
     * A default sharpness.
     */
    public long getSharpnessDefault() {
        return getDefault(ProcessingProperty.SHARPNESS);
    }

    /**
     * A sharpness stepping size.
     */
    public long getSharpnessStep() {
        return getStep(ProcessingProperty.SHARPNESS);
    }

    /**
     * Current white balance temperature auto.
     */
    public long getWhiteBalanceTemperatureAuto() throws LibraryException {
        return getValue(ProcessingProperty.WHITE_BALANCE_TEMPERATURE_AUTO);
    }

    /**
     * Maximum white balance temperature auto.
     */
    public long getWhiteBalanceTemperatureAutoMaximum() {
        return getMaximum(ProcessingProperty.WHITE_BALANCE_TEMPERATURE_AUTO);
    }

    /**
     * Current white balance temperature.
     */
    public long getWhiteBalanceTemperature() throws LibraryException {
        return getValue(ProcessingProperty.WHITE_BALANCE_TEMPERATURE);
    }

    /**
     * Maximum white balance temperature.
     */
    public long getWhiteBalanceTemperatureMaximum() {
        return getMaximum(ProcessingProperty.WHITE_BALANCE_TEMPERATURE);
    }

    /**
     * Minimum white balance temperature.
     */
    public long getWhiteBalanceTemperatureMinimum() {
        return getMinimum(ProcessingProperty.WHITE_BALANCE_TEMPERATURE);
    }

    /**
     * Default white balance temperature.
     */
    public long getWhiteBalanceTemperatureDefault() {
        return getDefault(ProcessingProperty.WHITE_BALANCE_TEMPERATURE);
    }

    /**
     * White balance temperature stepping size.
     */
    public long getWhiteBalanceTemperatureStep() {
        return getStep(ProcessingProperty.WHITE_BALANCE_TEMPERATURE);
    }

    /**
     * Returns true if the device supports auto focus.
     * @return  True if the device supports auto focus.
     */
    public boolean hasAutoFocus() {
        // findUnit returns null when the device has no input terminal unit, so one must exist
        // before this is called.
        InterfaceUnit unit = findUnit(UnitType.InputTerminal);
        return unit.findControl(CameraProperty.FOCUS_AUTO) != null;
    }

    /**
     * Returns true if the device supports gain.
     * @return  True if the device supports gain.
     */
    public boolean hasGain() {
        // A processing unit must exist, since findUnit returns null without one.
        InterfaceUnit unit = findUnit(UnitType.ProcessingUnit);
        return unit.findControl(ProcessingProperty.GAIN) != null;
    }

    /**
     * Returns true if the device supports sharpness.
     * @return  True if the device supports sharpness.
     */
    public boolean hasSharpness() {
        // A processing unit must exist, since findUnit returns null without one.
        InterfaceUnit unit = findUnit(UnitType.ProcessingUnit);
        return unit.findControl(ProcessingProperty.SHARPNESS) != null;
    }

    /**
     * Returns true if the capturer is started.
     * @return True if the capturer is started.
     */
    public boolean isStreaming() {
        // Copied to a local variable, so the null check and the read use the same reference.
        UvcVideoStream device = this.device;
        if (device == null) throw new IllegalStateException();

        return device.streaming;
    }

    /**
     * Stops the video stream.
     *
     * @throws IllegalStateException If there is no device.
     */
    public void stop() {
        // Copied to a local variable, so the null check and the call use the same reference.
        UvcVideoStream device = this.device;
        if (device == null) throw new IllegalStateException();

        device.stop();
    }

    /**
     * Returns the value associated with the given control.
     * @param controlId A control ID for which the value is requested.
     * @return A value associated with the given control.
     */
    public long getValue(ControlId controlId) throws LibraryException {
        // Returns 0 when the device lacks the control. That result cannot be told apart from a
        // real reading of 0.
        ControlEntry c = findControl(controlId);
        if (c == null) return 0L;
        try {
            return c.descriptor.readValue();
        } catch (UsbException e) {
            // USB failures are rewrapped, so callers deal only with LibraryException.
            throw new LibraryException(e);
        }
    }

    /**
     * A current auto exposure mode.
     */
    public long getAutoExposureMode() throws LibraryException {
        return getValue(CameraProperty.AUTO_EXPOSURE_MODE);
    }

    /**
     * Maximum auto exposure mode.
     */
    public long getAutoExposureModeMaximum() {
        return getMaximum(CameraProperty.AUTO_EXPOSURE_MODE);
    }

    /**
     * A current auto focus.
     */
    public long getAutoFocus() throws LibraryException {
        return getValue(CameraProperty.FOCUS_AUTO);
    }

    /**
     * Current brightness.
     */
    public long getBrightness() throws LibraryException {
        return getValue(ProcessingProperty.BRIGHTNESS);
    }

    /**
     * Maximum brightness.
     */
    public long getBrightnessMaximum() {
        return getMaximum(ProcessingProperty.BRIGHTNESS);
    }

    /**
     * Minimum brightness.
     */
    public long getBrightnessMinimum() {
        return getMinimum(ProcessingProperty.BRIGHTNESS);
    }

    /**
     * Default brightness.
     */
    public long getBrightnessDefault() {
        return getDefault(ProcessingProperty.BRIGHTNESS);
    }

    /**
     * Brightness stepping size.
     */
    public long getBrightnessStep() {
        return getStep(ProcessingProperty.BRIGHTNESS);
    }

    /**
     * Current contrast.
     */
    public long getContrast() throws LibraryException {
        return getValue(ProcessingProperty.CONTRAST);
    }

    /**
     * Maximum contrast.
     */
    public long getContrastMaximum() {
        return getMaximum(ProcessingProperty.CONTRAST);
    }

    /**
     * Current exposure time absolute.
     */
    public long getExposureTimeAbsolute() throws LibraryException {
        return getValue(CameraProperty.EXPOSURE_TIME_ABSOLUTE);
    }

    /**
     * Maximum exposure time absolute.
     */
    public long getExposureTimeAbsoluteMaximum() {
        return getMaximum(CameraProperty.EXPOSURE_TIME_ABSOLUTE);
    }

    /**
     * Minimum exposure time.
     */
    public long getExposureTimeAbsoluteMinimum() {
        return getMinimum(CameraProperty.EXPOSURE_TIME_ABSOLUTE);
    }

    /**
     * Default exposure time.
     */
    public long getExposureTimeAbsoluteDefault() {
        return getDefault(CameraProperty.EXPOSURE_TIME_ABSOLUTE);
    }

    /**
     * Exposure time stepping size.
     */
    public long getExposureTimeAbsoluteStep() {
        return getStep(CameraProperty.EXPOSURE_TIME_ABSOLUTE);
    }

    /**
     * Current focus absolute.
     */
    public long getFocusAbsolute() throws LibraryException {
        return getValue(CameraProperty.FOCUS_ABSOLUTE);
    }

    /**
     * Minimum focus absolute.
     */
    public long getFocusAbsoluteMinimum() {
        return getMinimum(CameraProperty.FOCUS_ABSOLUTE);
    }

    /**
     * Default focus absolute.
     */
    public long getFocusAbsoluteDefault() {
        return getDefault(CameraProperty.FOCUS_ABSOLUTE);
    }

    /**
     * Focus absolute stepping size.
     */
    public long getFocusAbsoluteStep() {
        return getStep(CameraProperty.FOCUS_ABSOLUTE);
    }

    /**
     * Current gain.
     */
    public long getGain() throws LibraryException {
        return getValue(ProcessingProperty.GAIN);
    }

    /**
     * Maximum gain.
     */
    public long getGainMaximum() {
        return getMaximum(ProcessingProperty.GAIN);
    }

    /**
     * Minimum gain.
     */
    public long getGainMinimum() {
        return getMinimum(ProcessingProperty.GAIN);
    }

    /**
     * Default gain.
     */
    public long getGainDefault() {
        return getDefault(ProcessingProperty.GAIN);
    }

    /**
     * Gain stepping size.
     */
    public long getGainStep() {
        return getStep(ProcessingProperty.GAIN);
    }

    /**
     * Current gamma.
     */
    public long getGamma() throws LibraryException {
        return getValue(ProcessingProperty.GAMMA);
    }

    /**
     * Maximum gamma.
     */
    public long getGammaMaximum() {
        return getMaximum(ProcessingProperty.GAMMA);
    }

    /**
     * Sets the auto exposure mode.
     * @param autoExposureMode An auto exposure mode to set.
     */
    public void setAutoExposureMode(long autoExposureMode) throws LibraryException {
        setValue(CameraProperty.AUTO_EXPOSURE_MODE, autoExposureMode);
    }

    /**
     * Sets the auto focus.
     * @param autoFocus An auto focus to set.
     */
    public void setAutoFocus(long autoFocus) throws LibraryException {
        setValue(CameraProperty.FOCUS_AUTO, autoFocus);
    }

    /**
     * Sets the brightness.
     * @param brightness A brightness to set.
     */
    public void setBrightness(long brightness) throws LibraryException {
        setValue(ProcessingProperty.BRIGHTNESS, brightness);
    }

    /**
     * Sets the contrast.
     * @param contrast A contrast to set.
     */
    public void setContrast(long contrast) throws LibraryException {
        setValue(ProcessingProperty.CONTRAST, contrast);
    }

    /**
     * Sets the exposure time absolute.
     * @param exposureTime An exposure time absolute to set.
     */
    public void setExposureTimeAbsolute(long exposureTime) throws LibraryException {
        setValue(CameraProperty.EXPOSURE_TIME_ABSOLUTE, exposureTime);
    }

    /**
     * Sets the focus absolute.
     * @param focus A focus absolute to set.
     */
    public void setFocusAbsolute(long focus) throws LibraryException {
        setValue(CameraProperty.FOCUS_ABSOLUTE, focus);
    }

    /**
     * Sets the gain.
     * @param gain A gain to set.
     */
    public void setGain(long gain) throws LibraryException {
        setValue(ProcessingProperty.GAIN, gain);
    }

    /**
     * Sets the gamma.
     * @param gamma A gamma to set.
     */
    public void setGamma(long gamma) throws LibraryException {
        setValue(ProcessingProperty.GAMMA, gamma);
    }

    /**
     * Sets the hue.
     * @param hue A hue to set.
     */
    public void setHue(long hue) throws LibraryException {
        setValue(ProcessingProperty.HUE, hue);
    }

    /**
     * Sets the power line frequency.
     * @param powerLineFrequency A power line frequency to set.
     */
    public void setPowerLineFrequency(long powerLineFrequency) throws LibraryException {
        setValue(ProcessingProperty.POWER_LINE_FREQUENCY, powerLineFrequency);
    }

    /**
     * Sets the saturation.
     * @param saturation A saturation to set.
     */
    public void setSaturation(long saturation) throws LibraryException {
        setValue(ProcessingProperty.SATURATION, saturation);
    }

    /**
     * Sets the sharpness.
     * @param sharpness A sharpness to set.
     */
    public void setSharpness(long sharpness) throws LibraryException {
        setValue(ProcessingProperty.SHARPNESS, sharpness);
    }

    /**
     * Sets the white balance temperature auto.
     * @param whiteBalanceTemperatureAuto A white balance temperature auto to set.
     */
    public void setWhiteBalanceTemperatureAuto(long whiteBalanceTemperatureAuto) throws LibraryException {
        setValue(ProcessingProperty.WHITE_BALANCE_TEMPERATURE_AUTO, whiteBalanceTemperatureAuto);
    }

    /**
     * Sets the white balance temperature.
     * @param whiteBalanceTemperature A white balance temperature to set.
     */
    public void setWhiteBalanceTemperature(long whiteBalanceTemperature) throws LibraryException {
        setValue(ProcessingProperty.WHITE_BALANCE_TEMPERATURE, whiteBalanceTemperature);
    }

    /**
     * Looks the control up in the processing unit, then the input terminal, then the extension unit.
     */
    public final ControlEntry findControl(ControlId controlId) {
        // Units are tried in a fixed order, and the first match wins. Only the first unit of each
        // type is searched, and a missing unit is skipped.
        InterfaceUnit unit = findUnit(UnitType.ProcessingUnit);
        ControlEntry c = null;

        if ((unit != null) && ((c = unit.findControl(controlId)) != null)) {
            return c;
        }

        unit = findUnit(UnitType.InputTerminal);
        if ((unit != null) && ((c = unit.findControl(controlId)) != null)) {
            return c;
        }

        unit = findUnit(UnitType.ExtensionUnit);
        return ((unit != null) ? unit.findControl(controlId) : null);
    }

    /**
     * Returns 0 when the control is absent.
     */
    public long getDefault(ControlId controlId) {
        ControlEntry c = findControl(controlId);
        if (c == null) return 0L;
        return c.descriptor.minValue;
    }

    /**
     * Returns 0 when the control is absent.
     */
    public long getMaximum(ControlId controlId) {
        ControlEntry c = findControl(controlId);
        if (c == null) return 0L;
        return c.descriptor.defaultValue;
    }

    /**
     * Returns 0 when the control is absent.
     */
    public long getMinimum(ControlId controlId) {
        ControlEntry c = findControl(controlId);
        if (c == null) return 0L;
        return c.descriptor.maxValue;
    }

    public long getStep(ControlId controlId) {
        ControlEntry c = findControl(controlId);

        // Returns 0 when the control is absent. A step of 0 can therefore mean either an absent
        // control or a device value.
        if (c == null) return 0L;
        return c.descriptor.stepValue;
    }

    /**
     * An extension unit must exist, since findUnit returns null without one. Every entry of that
     * unit holds a RawControl, so the cast holds.
     */
    public boolean hasExtensionControl(int id) {
        InterfaceUnit unit = findUnit(UnitType.ExtensionUnit);

        for (ControlEntry c : unit.controls) {
            RawControl raw = (RawControl) c.controlId;
            if (raw.selector == id) {
                return true;
            }
        }
        return false;
    }

    public long getExtensionValue(int id) throws LibraryException {
        InterfaceUnit unit = findUnit(UnitType.ExtensionUnit);

        for (ControlEntry c : unit.controls) {
            RawControl raw = (RawControl) c.controlId;
            if (raw.selector == id) {
                // Passes the entry's own RawControl, because lookup matches by reference and a new
                // instance would not be found.
                return getValue(raw);
            }
        }
        // Returns 0 when no entry has this selector, the same as a stored value of 0.
        return 0;
    }

    /**
     * Returns the first unit of the given type in descriptor order, or null if there is none.
     * Later units of the same type cannot be reached through this method.
     */
    public final InterfaceUnit findUnit(UnitType unitType) {
        List<InterfaceUnit> units = this.units;
        InterfaceUnit u = null;
        for (InterfaceUnit i : units) {
            if (UnitType.fromUnitType(i.descriptor.getUnitType()) == unitType) {
                u = i;
                break;
            }
        }

        return u;
    }

    /**
     * Sets a value to a given control.
     *
     * @param controlId A control ID for which a value is set.
     * @param value A value to set.
     */
    public void setValue(ControlId controlId, long value) throws LibraryException {
        ControlEntry c = findControl(controlId);

        // A missing control is ignored silently. Nothing is written and no exception is raised.
        if (c == null) return;
        try {
            c.descriptor.setValue(value);
        } catch (UsbException e) {
            throw new LibraryException(e);
        }
    }

    /**
     * An extension unit must exist. Only the first entry with the selector is written, and nothing
     * happens when no selector matches.
     */
    public void setExtensionValue(int id, long value) throws LibraryException {
        InterfaceUnit unit = findUnit(UnitType.ExtensionUnit);

        for (ControlEntry c : unit.controls) {
            RawControl raw = (RawControl) c.controlId;
            if (raw.selector == id) {
                // Uses the entry's own RawControl so that the reference lookup finds it.
                setValue(raw, value);
                break;
            }
        }
    }

}
