package com.epson.moverio.hardware.display;

import android.content.Context;
import android.util.Log;

import com.epson.moverio.system.DeviceInfoProvider;
import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;
import java.util.regex.Pattern;

import text.MessageBuilder;

/**
 *  Class of accessing step parameters and states for Brightness/3D change.
 */
public class DisplayManager {

    /**
     * Brightness control variable: Manually change brightness.
     */
    public static final int BRIGHTNESS_MODE_MANUAL = 0;
    /**
     * Brightness control variable: Automatically change brightness.
     */
    public static final int BRIGHTNESS_MODE_AUTOMATIC = 1;

    /**
     * Determines whether or not to sleep automatically.
     * Disable automatic sleep
     */
    public static final int DISPLAY_AUTO_SLEEP_DISABLE    = 0;

    /**
     * Determines whether or not to sleep automatically.
     * Enable automatic sleep
     */
    public static final int DISPLAY_AUTO_SLEEP_ENABLE     = 1;

    /**
     * Display mode values for setDisplayMode and getDisplayMode; the value is sent as the argument
     * of set2d3d.
     */
    public static final int DISPLAY_MODE_2D = 0;
    public static final int DISPLAY_MODE_3D = 1;

    /**
     * Display state for DisplayManager#setDisplayState, DisplayManager#getDisplayState.
     * Display on
     */
    public static final int DISPLAY_STATE_ON    = 0;

    /**
     * Display state for DisplayManager#setDisplayState, DisplayManager#getDisplayState.
     * Display off
     */
    public static final int DISPLAY_STATE_OFF   = 1;

    /**
     * Determines whether or not to sleep manually.
     * Disable user sleep
     */
    public static final int DISPLAY_USER_SLEEP_DISABLE = 0;

    /**
     * Determines whether or not to sleep manually.
     * Enable user sleep
     */
    public static final int DISPLAY_USER_SLEEP_ENABLE  = 1;

    /**
     * Every call below goes through controller, which holds the service, the log tag and the
     * released flag.
     */
    public Context context;
    public DisplayController controller = null;

    /**
     * Constructor
     * @param context Activity-context
     */
    public DisplayManager(Context context) {
        this.context    = context;

        // Each instance builds its own controller; after release() a new DisplayManager, and so a
        // new controller, is needed.
        controller      = new DisplayController(context);
    }

    /**
     * Constructor
     *
     * @param context the main context
     * @param callback callback for the permission grant result
     */
    public DisplayManager(Context context, PermissionGrantResultCallback callback) {
        this.context    = context;

        // Same as the other constructor, but the callback is handed to the controller for the
        // permission grant result.
        controller      = new DisplayController(context, callback);
    }

    /**
     * Opens the display control.
     *
     * @throws IOException processing was interrupted by error.
     */
    public void open() throws IOException {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
                // The released check comes before the support check, so a released instance always
                // fails with this message, on any product.
                if (controller.released) {
                    throw new IOException("Already released. Must create new instance.");
                }
                if (!controller.isManagerSupported()) {
                    throw new IOException("DisplayManager unsupported model.");
                }
                // Only the Interface path opens the service; the Standalone path does nothing, and
                // each query and setter that checks the model type returns -1 or false on
                // Standalone.
                controller.service.open(controller);
                break;
            default:
                Log.e(controller.logTag, "Unknown model.");
                // Thrown with no message; a model type other than Standalone or Interface cannot
                // be opened.
                throw new IOException();
        }
    }

    /**
     * Closes the display control.
     */
    public void close() {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
                controller.service.close(controller);
                break;
            default:
                // Unlike open(), an unknown model type is only logged here and no exception is
                // thrown.
                Log.e(controller.logTag, "Unknown model.");
                break;
        }
    }

    /**
     * Releases this instance. A new instance must be created after calling this.
     */
    public void release() {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
            // "Unknown" is handled like Interface here, although open() throws for it.
            case "Unknown":
                // Force-close runs before unregister, so the service is closed for this controller
                // even if close() was never called.
                controller.service.forceClose(controller);
                controller.service.unregister(controller);
                // The flag is set last; open() checks it and refuses, so a released instance
                // cannot be reused.
                controller.released = true;
                break;
            default:
                Log.w(controller.logTag, "Unknown model.");
                break;
        }
    }

    /**
     * Obtain a current brightness value.
     * If the brightness mode is automatic, -1 is returned.
     *
     * @return a current brightness value. -1 is failed.
     */
    public int getBrightness() {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                // The same -1 is returned for failure, for automatic brightness mode and for
                // Standalone, so callers cannot tell these apart from the value alone.
                return -1;
            case "Interface":
                return Interface_getBrightness();
            default:
                Log.e(controller.logTag, "Unknown model.");
                return -1;
        }
    }

    /**
     * Returns a brightness within the controller's min/max range, or -1 when not opened, on a
     * rejected reply, in automatic mode, or for an out-of-range value.
     */
    private int Interface_getBrightness() {

        int     brightness = -1;

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            String ret = controller.service.sendCommand("getbright");
            // A reply is accepted only if it is non-null, carries none of the "NG 0" to "NG 4"
            // markers and, by the anchored pattern, is nothing but an optional minus sign and
            // digits; only then is it parsed.
            if (ret != null && !ret.contains("NG 0") && !ret.contains("NG 1") && !ret.contains("NG 2")
                    && !ret.contains("NG 3") && !ret.contains("NG 4") && Pattern.compile("^-?[0-9]+$").matcher(ret).find()) {
                int value = Integer.parseInt(ret);
                // 50 is reported while the brightness mode is automatic
                if (50 == value) {
                    // A reply of exactly 50 always gives -1, even if 50 lies within the min/max
                    // range.
                    Log.w(controller.logTag, "Invalid failed. Brightness mode is auto.");
                } else if (controller.getMinBrightness() <= value && value <= controller.getMaxBrightness()) {
                    brightness = value;
                } else {
                    Log.w(controller.logTag, "Unknown brightness value.");
                }
            } else {
                Log.w(controller.logTag, MessageBuilder.build("getbright", "\"is failed. [", ret));
            }
        }

        return brightness;
    }

    /**
     * Obtain a current brightness mode. This function checks if the value is matched to the <i>mode</i>.
     *
     * @return Brightness mode value
     */
    public int getBrightnessMode() {

        return controller.getBrightnessModeValue();
    }

    /**
     * Obtain whether or not to sleep automatically.
     * This function checks if the value is matched to the <i>auto_sleep_enable</i>.
     *
     * @return Determines whether or not to sleep automatically value
     */
    public int getDisplayAutoSleepEnabled() {

        return controller.getDisplayAutoSleepValue();
    }

    /**
     * Obtain a current display mode parameter setting. This function checks if the value is matched to the <i>mode</i>.
     *
     * @return Returns the display mode. <br> {@link #DISPLAY_MODE_2D} : 2D <br> {@link #DISPLAY_MODE_3D} : 3D
     */
    public int getDisplayMode() {

        int     result = -1;

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return result;
            case "Interface":
                break;
            default:
                Log.e(controller.logTag, "Unknown model.");
                return result;
        }

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            // The reply goes through the same acceptance test as getbright; any integer that
            // passes is returned as is.
            String ret = controller.service.sendCommand("get2d3d");
            if (ret != null && !ret.contains("NG 0") && !ret.contains("NG 1") && !ret.contains("NG 2")
                    && !ret.contains("NG 3") && !ret.contains("NG 4") && Pattern.compile("^-?[0-9]+$").matcher(ret).find()) {
                result = Integer.parseInt(ret);
            } else {
                Log.w(controller.logTag, MessageBuilder.build("get2d3d", "\"is failed. [", ret));
            }
        }

        return result;
    }

    /**
     * Obtain a current display state parameter setting. This function checks if the value is matched to the <i>state</i>.
     *
     * @return Returns the display state. <br> {@link #DISPLAY_STATE_ON} : Display on <br> {@link #DISPLAY_STATE_OFF} : Display off
     */
    public int getDisplayState() {

        int     result = -1;

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return result;
            case "Interface":
                break;
            default:
                Log.e(controller.logTag, "Unknown model.");
                return result;
        }

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            // Display state is read only on the products listed first; BT-30C and BT-35E return -1
            // without a warning.
            switch (DeviceInfoProvider.getProductName()) {
                case "BT-40":
                case "BT-45C":
                case "Debug device":
                    // The array lists the values the reply may map to; queryCommand receives it
                    // with the getmute command.
                    result = controller.queryCommand(new Integer[] { DISPLAY_STATE_OFF, DISPLAY_STATE_ON }, "getmute");
                    break;
                case "BT-30C":
                case "BT-35E":
                    break;
                default:
                    Log.w(controller.logTag, "Unknown product name.");
                    break;
            }
        }

        return result;
    }

    /**
     * Obtain a current sleep parameter setting for user sleep.
     * This function checks if the value is matched to the <i>user_sleep_enable</i>.
     *
     * @return Determines whether or not to sleep manually value
     */
    public int getDisplayUserSleepEnabled() {

        return controller.getDisplayUserSleepValue();
    }

    /**
     * Obtain a screen horizontal shift step parameter setting.
     *
     * @return a current screen horizontal shift step from 0 to a max value is screen horizontal shift step. -1 is failed.
     */
    public int getScreenHorizontalShiftStep() {

        int     result = -1;

        String productName = DeviceInfoProvider.getProductName();
        switch (productName) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                // Only the table entry whose productName equals the current product is used; the
                // loop stops after that entry.
                for (DisplayController.ShiftStepTable entry : DisplayController.ShiftStepTable.values()) {
                    if (productName.equals(entry.productName)) {
                        // The device reports a distance, not a step; the step is the index of that
                        // distance in entry.distances.
                        int distance = controller.queryCommand(entry.distances, "getdisplaydistance");
                        for (int i = 0; i < entry.distances.length; i++) {
                            // No break here, so with duplicate distances the last matching index
                            // wins; with no match the result stays -1. For example, distances {10,
                            // 20, 30} and a reply of 20 give step 1.
                            if (entry.distances[i] == distance) {
                                result = i;
                            }
                        }
                        break;
                    }
                }
                break;
            case "BT-30C":
            case "BT-35E":
                Log.w(controller.logTag, productName + " is not suppported screen horizontal shift step.");
                break;
            default:
                Log.w(controller.logTag, "Unknown product name.");
                break;
        }

        return result;
    }

    /**
     * Obtain a maximum screen horizontal shift step of screen horizontal shift step.
     *
     * @return a maximum screen horizontal shift step. -1 is failed.
     */
    public int getScreenHorizontalShiftStepMax() {

        return controller.getShiftStepMax();
    }

    /**
     * Obtain a minimum screen horizontal shift step of screen horizontal shift step.
     *
     * @return a minimum screen horizontal shift step. -1 is failed.
     */
    public int getScreenHorizontalShiftStepMin() {

        return controller.getShiftStepMin();
    }

    /**
     * This function checks the brightness mode whether it can control.
     *
     * @return true(support), false(not support)
     */
    public boolean isBrightnessModeControlSupported() {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return false;
            case "Interface":
                return Interface_isBrightnessModeControlSupported();
            default:
                Log.e(controller.logTag, "Unknown model.");
                return false;
        }
    }

    private boolean Interface_isBrightnessModeControlSupported() {

        boolean isSupported = false;

        // Support depends only on the product name, yet false is returned until open() has
        // succeeded, so open() must come before every is...Supported query except
        // isDisplayManagerSupported.
        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            switch (DeviceInfoProvider.getProductName()) {
                case "BT-40":
                case "BT-35E":
                case "BT-45C":
                case "Debug device":
                    isSupported = true;
                    break;
                case "BT-30C":
                    break;
                default:
                    Log.w(controller.logTag, "Unknown product name.");
                    break;
            }
        }

        return isSupported;
    }

    /**
     * This function checks the display auto sleep whether it can control.
     *
     * @return true(support), false(not support)
     */
    public boolean isDisplayAutoSleepEnabledControlSupported() {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return false;
            case "Interface":
                return Interface_isDisplayAutoSleepEnabledControlSupported();
            default:
                Log.e(controller.logTag, "Unknown model.");
                return false;
        }

    }

    private boolean Interface_isDisplayAutoSleepEnabledControlSupported() {

        boolean isSupported = false;

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            switch (DeviceInfoProvider.getProductName()) {
                case "BT-40":
                case "BT-45C":
                case "Debug device":
                    isSupported = true;
                    break;
                case "BT-35E":
                case "BT-30C":
                    break;
                default:
                    Log.w(controller.logTag, "Unknown product name.");
                    break;
            }
        }

        return isSupported;
    }

    /**
     * Check whether the {@link DisplayManager} can be used on the device.
     * @return true, can be used, false, cannot be used
     */
    public boolean isDisplayManagerSupported() {

        return controller.isManagerSupported();
    }

    /**
     * This function checks the display state parameter whether it can control.
     *
     * @return true(support), false(not support)
     */
    public boolean isDisplayStateControlSupported() {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return false;
            case "Interface":
                return Interface_isDisplayStateControlSupported();
            default:
                Log.e(controller.logTag, "Unknown model.");
                return false;
        }
    }

    private boolean Interface_isDisplayStateControlSupported() {

        boolean isSupported = false;

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            switch (DeviceInfoProvider.getProductName()) {
                case "BT-40":
                case "BT-45C":
                case "Debug device":
                    isSupported = true;
                    break;
                case "BT-30C":
                case "BT-35E":
                    break;
                default:
                    Log.w(controller.logTag, "Unknown product name.");
                    break;
            }
        }

        return isSupported;
    }

    /**
     * This function checks the display user sleep whether it can control.
     *
     * @return true(support), false(not support)
     */
    public boolean isDisplayUserSleepEnabledControlSupported() {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return false;
            case "Interface":
                return Interface_isDisplayUserSleepEnabledControlSupported();
            default:
                Log.e(controller.logTag, "Unknown model.");
                return false;
        }

    }

    private boolean Interface_isDisplayUserSleepEnabledControlSupported() {

        boolean isSupported = false;

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            switch (DeviceInfoProvider.getProductName()) {
                case "BT-40":
                case "BT-45C":
                case "Debug device":
                    isSupported = true;
                    break;
                case "BT-35E":
                case "BT-30C":
                    break;
                default:
                    Log.w(controller.logTag, "Unknown product name.");
                    break;
            }
        }

        return isSupported;
    }

    /**
     * This function checks the screen horizontal shift step whether it can control.
     *
     * @return true(support), false(not support)
     */
    public boolean isScreenHorizontalShiftStepControlSupported() {

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return false;
            case "Interface":
                return Interface_isScreenHorizontalShiftStepControlSupported();
            default:
                Log.e(controller.logTag, "Unknown model.");
                return false;
        }

    }

    private boolean Interface_isScreenHorizontalShiftStepControlSupported() {

        boolean isSupported = false;

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            String productName = DeviceInfoProvider.getProductName();
            switch (productName) {
                case "BT-40":
                case "BT-45C":
                case "Debug device":
                    isSupported = true;
                    break;
                case "BT-30C":
                case "BT-35E":
                    Log.w(controller.logTag, productName + " is not suppported screen horizontal shift step.");
                    break;
                default:
                    Log.w(controller.logTag, "Unknown product name.");
                    break;
            }
        }

        return isSupported;
    }

    /**
     * Changes the brightness.
     * However, Brightness mode is automatic, You can't changes brightness.
     *
     * @param brightness The brightness. <br> Min : minimum brightness value. <br> Max : maximum brightness value. <br> Step : 1.
     *
     * @return result. 0 is success, -1 is failed.
     */
    public int setBrightness(int brightness) {

        int     result = -1;

        // The range check runs before the model check, so an out-of-range value is rejected with a
        // warning even on Standalone.
        if (brightness < controller.getMinBrightness() || controller.getMaxBrightness() < brightness) {
            MessageBuilder.warn(brightness, "Argument error.(", controller.logTag);
            return result;
        }

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return result;
            case "Interface":
                break;
            default:
                Log.e(controller.logTag, "Unknown model.");
                return result;
        }

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            String command = "";
            String ret = "";
            switch (DeviceInfoProvider.getProductName()) {
                case "BT-40":
                case "BT-35E":
                case "BT-45C":
                case "Debug device":
                    // On these products a brightness is written only in manual mode; in any other
                    // mode the command is not sent and -1 is returned.
                    if (controller.getBrightnessModeValue() != BRIGHTNESS_MODE_MANUAL) {
                        Log.w(controller.logTag, "Can not get brightness value.");
                        break;
                    }
                    command = String.format("setbright %d", brightness);
                    ret = controller.service.sendCommand(command);
                    // Success means only that the reply contains "OK"; a null reply counts as
                    // failure.
                    if (ret != null && ret.contains("OK")) {
                        result = 0;
                    } else {
                        Log.w(controller.logTag, MessageBuilder.build(command, "\"is failed. [", ret));
                    }
                    break;
                // BT-30C sends setbright without checking the brightness mode;
                // isBrightnessModeControlSupported returns false for this product.
                case "BT-30C":
                    command = String.format("setbright %d", brightness);
                    ret = controller.service.sendCommand(command);
                    if (ret != null && ret.contains("OK")) {
                        result = 0;
                    } else {
                        Log.w(controller.logTag, MessageBuilder.build(command, "\"is failed. [", ret));
                    }
                    break;
                default:
                    Log.w(controller.logTag, "Unknown product name.");
                    break;
            }
        }

        return  result;
    }

    /**
     * Changes the brightness mode.
     *
     * @param mode Changes the brightness mode. <br> {@link #BRIGHTNESS_MODE_MANUAL} Manual <br> {@link #BRIGHTNESS_MODE_AUTOMATIC} Automatic
     *
     * @return result. 0 is success, -1 is failed.
     */
    public int setBrightnessMode(int mode) {

        int     result = -1;

        // Dispatch is on the product name only; the model type and open state are checked only in
        // the BT-35E branch.
        switch (DeviceInfoProvider.getProductName()) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                // The allowed values are passed along with the mode; the mode is formatted into
                // enableautobright.
                result = controller.commandWithValue(mode, new Integer[] {BRIGHTNESS_MODE_MANUAL, BRIGHTNESS_MODE_AUTOMATIC}, "enableautobright %d");
                break;
            case "BT-35E":
                // BT-35E validates the mode here because it does not go through commandWithValue.
                if (BRIGHTNESS_MODE_MANUAL != mode && BRIGHTNESS_MODE_AUTOMATIC != mode) {
                    MessageBuilder.warn(mode, "Argument error.(", controller.logTag);
                    break;
                }

                switch (DeviceInfoProvider.getModelType()) {
                    case "Standalone":
                        break;
                    case "Interface":
                        result = Interface_setBrightnessMode_BT350E(mode);
                        break;
                    default:
                        Log.e(controller.logTag, "Unknown model.");
                        break;
                }
                break;
            case "BT-30C":
                Log.w(controller.logTag, "BT-30C is not supported setBrightnessMode.");
                break;
            default:
                Log.w(controller.logTag, "Unknown product name.");
                break;
        }

        return result;
    }

    /**
     * Called only for BT-35E on the Interface model type, after the mode has been validated.
     */
    private int Interface_setBrightnessMode_BT350E(int mode) {

        int     result = -1;

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            // this model has no automatic mode command, so the mode is emulated by a fixed brightness
            int brightness = 50;
            if (mode == BRIGHTNESS_MODE_MANUAL) {
                brightness = 12;
            } else {
                // Automatic mode writes 50, the value getBrightness reports as automatic; manual
                // writes 12, so after the change it no longer reads as automatic.
                brightness = 50;
            }

            String command = String.format("setbright %d", brightness);
            String ret = controller.service.sendCommand(command);
            if (ret != null && ret.contains("OK")) {
                result = 0;
            } else {
                Log.w(controller.logTag, MessageBuilder.build(command, "\"is failed. [", ret));
            }
        }

        return result;
    }

    /**
     * Determines whether or not you should automatically sleep after the specified time elapses.
     *
     * @param enable Determines whether or not you should automatically sleep after the specified time elapses. <br> {@link #DISPLAY_AUTO_SLEEP_DISABLE} Disable <br> {@link #DISPLAY_AUTO_SLEEP_ENABLE} Enable
     *
     * @return result. 0 is success, -1 is failed.
     */
    public int setDisplayAutoSleepEnabled(int enable) {

        return controller.setDisplayAutoSleep(enable);
    }

    /**
     * Changes the display mode.
     *
     * @param mode Changes the display mode. <br> {@link #DISPLAY_MODE_2D} 2D <br> {@link #DISPLAY_MODE_3D} 3D
     *
     * @return result. 0 is success, -1 is failed.
     */
    public int setDisplayMode(int mode) {

        int     result = -1;

        // Only 0 and 1 are accepted; the value is sent unchanged as the argument of set2d3d.
        if (DISPLAY_MODE_2D != mode && DISPLAY_MODE_3D != mode) {
            MessageBuilder.warn(mode, "Argument error.(", controller.logTag);
            return result;
        }

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return result;
            case "Interface":
                break;
            default:
                Log.e(controller.logTag, "Unknown model.");
                return result;
        }

        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            String command = String.format("set2d3d %d", mode);
            String ret = controller.service.sendCommand(command);
            if (ret != null && ret.contains("OK")) {
                result = 0;
            } else {
                Log.w(controller.logTag, MessageBuilder.build(command, "\"is failed. [", ret));
            }
        }

        return  result;
    }

    /**
     * Changes the display state.
     *
     * @param state Changes the display state. <br> {@link #DISPLAY_STATE_ON} Display on <br> {@link #DISPLAY_STATE_OFF} Display off
     *
     * @return result. 0 is success, -1 is failed.
     */
    public int setDisplayState(int state) {

        int     result = -1;

        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return result;
            case "Interface":
                break;
            default:
                Log.e(controller.logTag, "Unknown model.");
                return result;
        }

        // The state value is not range-checked here; it is passed with the allowed values
        // {DISPLAY_STATE_OFF, DISPLAY_STATE_ON} to commandWithValue.
        if (!controller.service.isOpened(controller)) {
            Log.e(controller.logTag, "Not execute DisplayManager#open yet.");
        } else {
            switch (DeviceInfoProvider.getProductName()) {
                case "BT-40":
                case "Debug device":
                case "BT-45C":
                    result = controller.commandWithValue(state, new Integer[] {DISPLAY_STATE_OFF, DISPLAY_STATE_ON}, "setmute %d");
                    break;
                case "BT-30C":
                case "BT-35E":
                    // These products have no display-state control; -1 is returned without a
                    // warning.
                    break;
                default:
                    Log.w(controller.logTag, "Unknown product name.");
                    break;
            }
        }

        return result;
    }

    /**
     * Determines whether or not the display can be put to sleep manually.
     *
     * @param enable Determines whether or not the display can be put to sleep manually. <br> {@link #DISPLAY_USER_SLEEP_DISABLE} Disable <br> {@link #DISPLAY_USER_SLEEP_ENABLE}  Enable
     *
     * @return result. 0 is success, -1 is failed.
     */
    public int setDisplayUserSleepEnabled(int enable) {

        return controller.setDisplayUserSleep(enable);
    }

    /**
     * Changes the screen horizontal shift step.
     *
     * @param stepIndex Changes the screen horizontal shift step. <br> Min : 'getScreenHorizontalShiftStepMin' min value. <br> Max : 'getScreenHorizontalShiftStepMax' max value. <br> Step : 1.
     *
     * @return result. 0 is success, -1 is failed.
     */
    public int setScreenHorizontalShiftStep(int stepIndex) {

        int     result = -1;

        String productName = DeviceInfoProvider.getProductName();
        // Dispatch is on the product name only; the model type is not consulted here.
        switch (productName) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                // This range check must stay before the lookup below, which indexes
                // entry.distances directly with stepIndex.
                if (stepIndex < controller.getShiftStepMin() || controller.getShiftStepMax() < stepIndex) {
                    MessageBuilder.warn(stepIndex, "Argument error.(", controller.logTag);
                    break;
                }
                for (DisplayController.ShiftStepTable entry : DisplayController.ShiftStepTable.values()) {
                    if (productName.equals(entry.productName)) {
                        // The step is converted to the distance at that index, and the whole
                        // distances array is passed as the set of allowed values; for example,
                        // distances {10, 20, 30} and step 2 send "setdisplaydistance 30".
                        result = controller.commandWithValue(entry.distances[stepIndex], entry.distances, "setdisplaydistance %d");
                        break;
                    }
                }
                // If no table entry matches the product, no command is sent and -1 is returned.
                break;
            case "BT-30C":
            case "BT-35E":
                Log.w(controller.logTag, productName + " is not suppported screen horizontal shift step.");
                break;
            default:
                Log.w(controller.logTag, "Unknown product name.");
                break;
        }

        return  result;
    }
}
