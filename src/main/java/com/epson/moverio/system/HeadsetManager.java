package com.epson.moverio.system;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.epson.moverio.hardware.usb.CameraHost;
import com.epson.moverio.hardware.usb.UsbCdcControl;
import com.epson.moverio.hardware.usb.UsbDeviceStateCallback;
import com.epson.moverio.hardware.usb.UsbHidControl;
import com.epson.moverio.util.PermissionGrantResultCallback;
import text.MessageBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * This class makes it possible to use headset information and to receive callbacks when the headset state changes.
 */
public class HeadsetManager {

    /**
     * List that manages callback that occurs when headset state changes.
     */
    public ArrayList<HeadsetStateCallback> stateCallbacks = new ArrayList<HeadsetStateCallback>();

    /**
     * Mapping table of owner and {@link HeadsetStateCallback HeadsetStateCallback}.
     */
    public static ConcurrentHashMap<Object, ArrayList<HeadsetStateCallback>> callbacksByOwner = new ConcurrentHashMap<Object, ArrayList<HeadsetStateCallback>>();

    /**
     * Instance of UsbCdcControl class, to get the device information.
     */
    public static UsbCdcControl primaryDevice = null;

    /**
     * Instance of UsbHidControl class, to get the device information.
     */
    public static UsbHidControl secondaryDevice = null;

    /**
     * Instance of CameraHost class, to get the device information.
     */
    public static CameraHost sensorDevice = null;

    /**
     * Instance of the callback class for the UsbCdcControl class.
     */
    public static UsbDeviceStateCallback primaryListener = new HeadsetUsbAttachListener();

    /**
     * Instance of the callback class for the UsbHidControl class.
     */
    public static UsbDeviceStateCallback secondaryListener = new HeadsetUsbDetachListener();

    /**
     * Instance of the callback class for the CameraHost class.
     */
    public static UsbDeviceStateCallback sensorListener = new HeadsetUsbStateListener();


    /**
     * Constants indicating headset state.
     */
    public enum DeviceState {
        /** undefined. */
        DEVICE_STATE_UNKNOWN,
        /** Detached. */
        DEVICE_STATE_DETACHED,
        /** Only some of the devices are connected. */
        DEVICE_STATE_CHANGING,
        /** Attached. */
        DEVICE_STATE_ATTACHED
    }

    /**
     * Indicates the last notified headset state.
     */
    public static DeviceState currentState = DeviceState.DEVICE_STATE_UNKNOWN;

    /**
     * Checks the headset connection and returns the resulting state.
     * <p>(1)"BT-30C" or "BT-40" or "Debug device"</p>
     * <p>&nbsp;&nbsp;&nbsp;(1)Check to see whether primaryDevice is connected.</p>
     * <p>&nbsp;&nbsp;&nbsp;(2)Check to see whether secondaryDevice is connected.</p>
     * <p>(2)Other models</p>
     * <p>&nbsp;&nbsp;&nbsp;(1)Check to see whether primaryDevice is connected.</p>
     * <p>&nbsp;&nbsp;&nbsp;(2)Check to see whether secondaryDevice is connected.</p>
     * <p>&nbsp;&nbsp;&nbsp;(3)Check to see whether sensorDevice is connected.</p>
     * @return {@link DeviceState#DEVICE_STATE_ATTACHED DEVICE_STATE_ATTACHED}, {@link DeviceState#DEVICE_STATE_DETACHED DEVICE_STATE_DETACHED}
     *         or {@link DeviceState#DEVICE_STATE_CHANGING DEVICE_STATE_CHANGING}
     */
    public static DeviceState computeDeviceState() {
        // Both calls go through the shared static devices, so a DeviceInfoProvider must have been
        // constructed before this runs; otherwise a null device throws NullPointerException.
        final String productName = DeviceInfoProvider.getProductName();
        boolean primaryCheck = primaryDevice.isDevicePresent();

        // Each branch returns ATTACHED only when every checked device is present, and DETACHED
        // only when every one is absent; any mix falls through to CHANGING.
        switch(productName){
            // BT40 or Debug device or BT30C
            case DeviceInfoProvider.BT_30C:
            case DeviceInfoProvider.BT_40:
            case DeviceInfoProvider.NOT_SUPPORTED:
                // For these products the sensor device is not checked, so its state never affects
                // the result.
                if(primaryCheck && secondaryDevice.isDeviceConnected()){
                    return DeviceState.DEVICE_STATE_ATTACHED;
                }
                if(!primaryDevice.isDevicePresent() && !secondaryDevice.isDeviceConnected()){
                    return DeviceState.DEVICE_STATE_DETACHED;
                }
                break;

            // BT35E or BT45C
            case DeviceInfoProvider.BT_35E:
            case DeviceInfoProvider.BT_45C:
                if(primaryCheck && secondaryDevice.isDeviceConnected() && sensorDevice.isDeviceConnected()){
                    return DeviceState.DEVICE_STATE_ATTACHED;
                }
                if(!primaryDevice.isDevicePresent() && !secondaryDevice.isDeviceConnected() && !sensorDevice.isDeviceConnected()){
                    return DeviceState.DEVICE_STATE_DETACHED;
                }
                break;

            // Unrecognised names, including "Unknown", use the same three-device rule as BT-35E
            // and BT-45C.
            default:
                if(primaryCheck && secondaryDevice.isDeviceConnected() && sensorDevice.isDeviceConnected()){
                    return DeviceState.DEVICE_STATE_ATTACHED;
                }
                if(!primaryDevice.isDevicePresent() && !secondaryDevice.isDeviceConnected() && !sensorDevice.isDeviceConnected()){
                    return DeviceState.DEVICE_STATE_DETACHED;
                }
                break;
        }

        // For example, primary present but secondary absent gives CHANGING.
        return DeviceState.DEVICE_STATE_CHANGING;
    }

    /**
     * When headset state changes, a callback event is generated based on the changed state.
     *
     * <dl>
     *   <dt>{@link DeviceState#DEVICE_STATE_DETACHED DEVICE_STATE_DETACHED}</dt><dd>Callback {@link HeadsetStateCallback#onHeadsetDetached()}</dd>
     *   <dt>{@link DeviceState#DEVICE_STATE_ATTACHED DEVICE_STATE_ATTACHED}</dt><dd>Callback {@link HeadsetStateCallback#onHeadsetAttached()}</dd>
     *   <dt>{@link DeviceState#DEVICE_STATE_UNKNOWN  DEVICE_STATE_UNKNOWN}</dt> <dd>Attached and detached callback event is not generated.</dd>
     *   <dt>{@link DeviceState#DEVICE_STATE_CHANGING DEVICE_STATE_CHANGING}</dt> <dd>Attached and detached callback event is not generated.</dd>
     * </dl>
     */
    public static void updateDeviceState() {
        // Notifies only on a transition. CHANGING and UNKNOWN are stored without callbacks, so
        // ATTACHED, CHANGING, ATTACHED reports attached twice.
        DeviceState newState = computeDeviceState();
        if (newState == currentState) {
            return;
        }
        // The state is stored before dispatch, so a callback that calls this method again sees no
        // change and returns at once.
        currentState = newState;

        switch (newState) {
            case DEVICE_STATE_ATTACHED:
                // Every owner's callbacks in the static map are notified, not just one manager's.
                // The index loop rereads size, so a callback added to a list during dispatch is
                // also called in this pass.
                for (Map.Entry<Object, ArrayList<HeadsetStateCallback>> callbacks : callbacksByOwner.entrySet()) {
                    for (int index = 0; index < callbacks.getValue().size(); index++) {
                        callbacks.getValue().get(index).onHeadsetAttached();
                    }
                }
                break;

            case DEVICE_STATE_DETACHED:
                for (Map.Entry<Object, ArrayList<HeadsetStateCallback>> callbacks : callbacksByOwner.entrySet()) {
                    for (int index = 0; index < callbacks.getValue().size(); index++) {
                        callbacks.getValue().get(index).onHeadsetDetached();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Instance of Context class.
     */
    public Context context = null;

    /**
     * Instance of DeviceInfoProvider class.
     */
    public DeviceInfoProvider deviceInfo = null;

    /**
     * Initialization flag.
     */
    public boolean initialized = false;

    /**
     * Set by DeviceManager.release(); a released manager cannot be opened again.
     */
    public boolean released = false;

    /**
     * Timer class.
     */
    public Timer pollTimer = null;

    /**
     * Instance of Handler class for main thread.
     */
    public Handler mainHandler = null;

    /**
     * Last headset state.
     */
    public int lastHeadsetState = 0;

    /**
     * For use the Owner attributes.
     */
    public Object owner = null;

    /**
     * Log output tag.
     */
    public final String logTag = "f";

    /**
     * Instantiate a HeadsetManager object.
     * @param context Current context
     * @throws NullPointerException If context is null.
     */
    public HeadsetManager(Context context) {
        // The device fields are static, so assigning them here replaces them for all instances;
        // DeviceInfoProvider hands back the same shared objects each time.
        this.context = context;
        this.deviceInfo = new DeviceInfoProvider(this.context);
        this.primaryDevice = this.deviceInfo.getPrimaryDevice();
        this.secondaryDevice = this.deviceInfo.getSecondaryDevice();
        this.sensorDevice = this.deviceInfo.getSensorDevice();

        // The same static listener objects are passed by every instance.
        this.primaryDevice.addDeviceStateCallback(this.primaryListener);
        this.secondaryDevice.addDeviceStateCallback(this.secondaryListener);
        this.sensorDevice.addDeviceStateCallback(this.sensorListener);

        // This manager is registered with each device; getHeadsetState and queryDevice later pass
        // the same instance to isOpened.
        this.primaryDevice.register(this);
        this.secondaryDevice.registerUser(this);
        this.sensorDevice.registerUser(this);

        // The poll task posts to this handler, so headset queries and displaying or
        // temperature-error callbacks run on the main thread.
        this.mainHandler = new Handler(this.context.getMainLooper());
        // StateUpdateRunnable compares this value with the map keys to pick only this manager's
        // callback list.
        this.owner = this;

        // Register the internal state callback.
        this.addStateCallback( new ManagerDetachCallback(this) );
    }

    /**
     * Instantiate a HeadsetManager object. Also take a callback event parameter.
     * @param context  Current context
     * @param callback PermissionGrantResultCallback instance that receives permission results
     * @throws NullPointerException If context is null.
     */
    public HeadsetManager(Context context, PermissionGrantResultCallback callback) {
        // Same setup as the single-argument constructor, plus permission callbacks; it registers
        // HeadsetDetachCallback instead of DefaultHeadsetStateCallback.
        this.context = context;
        this.deviceInfo = new DeviceInfoProvider(this.context);
        this.primaryDevice = this.deviceInfo.getPrimaryDevice();
        this.secondaryDevice = this.deviceInfo.getSecondaryDevice();
        this.sensorDevice = this.deviceInfo.getSensorDevice();

        this.primaryDevice.addDeviceStateCallback(this.primaryListener);
        this.secondaryDevice.addDeviceStateCallback(this.secondaryListener);
        this.sensorDevice.addDeviceStateCallback(this.sensorListener);

        this.primaryDevice.register(this);
        this.secondaryDevice.registerUser(this);
        this.sensorDevice.registerUser(this);

        // The one callback is handed to all three devices, each time paired with this manager.
        this.primaryDevice.registerPermissionCallback(this, callback);
        this.secondaryDevice.addPermissionCallback(this, callback);
        this.sensorDevice.addPermissionCallback(this, callback);

        this.mainHandler = new Handler(this.context.getMainLooper());
        this.owner = this;

        // Register the callback that resets the headset state on detach.
        this.addStateCallback( new HeadsetDetachCallback(this) );
    }

    /**
     * Check if headset is supported or not.
     * <p>If the model type or the product name is unknown, a log is output.</p>
     * @return true if headset is supported.
     */
    public boolean isProductSupported() {
        // Standalone returns false. Under Interface, the five names listed return true, "Debug
        // device" included; anything else logs and returns false.
        final String modelType = DeviceInfoProvider.getModelType();

        switch(modelType){
            case DeviceInfoProvider.MODEL_TYPE_STANDALONE:
                return false;

            case DeviceInfoProvider.MODEL_TYPE_INTERFACE:
                final String productName = DeviceInfoProvider.getProductName();
                switch(productName){
                    case DeviceInfoProvider.NOT_SUPPORTED:
                    case DeviceInfoProvider.BT_30C:
                    case DeviceInfoProvider.BT_40:
                    case DeviceInfoProvider.BT_35E:
                    case DeviceInfoProvider.BT_45C:
                        return true;
                    default:
                        Log.w(logTag, "Unknown product name.");
                        return false;
                }

            // Unknown
            default:
                Log.e(logTag, "Unknown model.");
                return false;
        }
    }

    // Known display state values of the device.
    private static final Integer[] DISPLAY_STATE = new Integer[]{ 0, 1, 2, 3, 4, 5, 6 };

    /**
     * Request the headset to return state. Requisition is available only when the device has been opened.<p/>
     * <p>Product name behaves as follow.</p>
     * <p>"BT-40"        : returns the display state of the device.</p>
     * <p>"Debug device" : returns the display state of the device.</p>
     * <p>"BT-45C"       : returns the display state of the device.</p>
     * <p>Other products return -1.</p>
     * @return Headset state, or -1 on failure
     */
    public int getHeadsetState() {
        // Returns only -1, 3 or 6. Raw states 0, 1, 2, 4 and 5 are folded into 3, and any failure
        // or out-of-range value gives -1. For example, a reply of "2" returns 3, "6" returns 6 and
        // "7" returns -1.
        String modelType = DeviceInfoProvider.getModelType();
        int displayState = -1;

        switch(modelType){
            case DeviceInfoProvider.MODEL_TYPE_STANDALONE:
                return -1;

            case DeviceInfoProvider.MODEL_TYPE_INTERFACE:
                final String productName = DeviceInfoProvider.getProductName();

                switch(productName){
                    // returns the display state of the device.
                    case DeviceInfoProvider.BT_40:
                    case DeviceInfoProvider.NOT_SUPPORTED:
                    case DeviceInfoProvider.BT_45C:
                        final String getSystemStat = "getsystemstat";
                        final String intExp = "^-?[0-9]+$";
                        String res = null;

                        // The model type is read again here; if it no longer reads Interface, no
                        // command is sent and the result stays -1.
                        switch (DeviceInfoProvider.getModelType()){
                            case DeviceInfoProvider.MODEL_TYPE_STANDALONE:
                                break;

                            case DeviceInfoProvider.MODEL_TYPE_INTERFACE:
                                // When isOpened(this) is false, no command is sent and the result
                                // is -1.
                                if(!primaryDevice.isOpened(this)) {
                                    Log.e(logTag, "Not execute DeviceManager#open yet.");
                                    break;
                                }
                                res = primaryDevice.sendCommand(getSystemStat);

                                // A reply fails if it is null, if it contains "NG 0" to "NG 4", or
                                // if it is not an optional minus sign followed only by digits.
                                if(res == null || res.contains("NG 0") || res.contains("NG 1") ||
                                        res.contains("NG 2") || res.contains("NG 3") || res.contains("NG 4") ||
                                        !Pattern.compile(intExp).matcher(res).find()){
                                    Log.w(logTag, MessageBuilder.build(getSystemStat, "\"is failed. [", res));
                                    break;
                                }
                                displayState = Integer.parseInt(res);
                                // Values outside 0 to 6 are rejected, so only these seven states
                                // ever pass on.
                                if (!Arrays.asList(DISPLAY_STATE).contains(displayState)) {
                                    Log.w(logTag, "Unknown brightness value.");
                                    displayState = -1;
                                }
                                break;

                            // Unknown
                            default:
                                Log.e(logTag, "Unknown model.");
                                break;
                        }

                        // Display states 0, 1, 2, 4 and 5 are reported as displaying (3).
                        if(0 == displayState || 1 == displayState || 2 == displayState ||
                                4 == displayState || 5 == displayState){

                            Log.w(logTag, "Display state is #"+ displayState + ". In the case of " + productName +
                                    ", to decide HEADSET_STATE_DISPLAYING.");
                            // 3 is the value StateUpdateRunnable treats as displaying.
                            return 3;
                        }
                        return displayState;

                    // Display state is not available.
                    case DeviceInfoProvider.BT_30C:
                    case DeviceInfoProvider.BT_35E:
                        return -1;

                    // Unknown case.
                    default:
                        Log.w(logTag, "Unknown product name." );
                        return -1;
                }

            // Unknown
            default:
                Log.e(logTag, "Unknown model.");
                return -1;
        }
    }

    /**
     * This method changes lastHeadsetState.
     * @param headsetState Headset state
     * @param headsetManager Instance of HeadsetManager class.
     * @return the new headset state
     */
    public static int setLastHeadsetState(final HeadsetManager headsetManager, final int headsetState){
        // Writes and returns the stored value. Callers use it to reset the state to 0 on detach
        // and to record each polled state.
        headsetManager.lastHeadsetState = headsetState;
        return headsetManager.lastHeadsetState;
    }

    /**
     * This method returns the value of MainHandler.
     * @return mainHandler
     */
    public static Handler getMainHandler(final HeadsetManager headsetManager){
        return headsetManager.mainHandler;
    }

    /**
     * Timer task that posts a headset state update to the main thread.
     */
    public static class StatePollTask extends TimerTask {
        /**
         * Holds the manager for the runnable it posts.
         */
        final HeadsetManager headsetManager;

        StatePollTask(HeadsetManager headsetManager) {
            this.headsetManager = headsetManager;
        }

        /**
         * Runs on the Timer thread; posting hands the query and any callbacks over to the main
         * thread.
         */
        @Override
        public void run() {
            // Executed Task at main thread.
            getMainHandler(this.headsetManager).post(new StateUpdateRunnable(this));
        }
    }

    /**
     * Register callback of headset state change.
     * <dl>
     *   <dt>{@link HeadsetStateCallback#onHeadsetDetached()}</dt><dd>Called when the headset's state changed to detached.</dd>
     *   <dt>{@link HeadsetStateCallback#onHeadsetAttached()}</dt><dd>Called when the headset's state changed to attached.</dd>
     *   <dt>{@link HeadsetStateCallback#onHeadsetDisplaying()}</dt><dd>Called when the headset's display state changed to displaying.</dd>
     * </dl>
     * <p>stateCallbacks: List that manages callback events that occur when headset state changes.<br>
     *
     * @param stateCallback Callback instance of type {@link HeadsetStateCallback HeadsetStateCallback} when headset state changed.
     */
    public void addStateCallback(HeadsetStateCallback stateCallback) {
        // Null callbacks and callbacks already registered (compared by equals) are refused with a
        // warning. The map stores this instance's own list, so later additions are visible through
        // it without another put.
        if (stateCallback == null) {
            Log.w(logTag, "Cannot register HeadsetStateCallback. This is null.");
            return;
        }
        if (this.stateCallbacks.contains(stateCallback)) {
            Log.w(logTag, "Already register stateCallback.");
            return;
        }

        // Add callback
        this.stateCallbacks.add(stateCallback);

        // Mapping between the owner(this) and Callback
        this.callbacksByOwner.put(this, this.stateCallbacks);
    }

    /**
     * This method returns lastHeadsetState.
     * @param headsetManager Instance of HeadsetManager class.
     * @return lastHeadsetState
     */
    public static int getLastHeadsetState(final HeadsetManager headsetManager){
        return headsetManager.lastHeadsetState;
    }

    public static Object getOwner(final HeadsetManager headsetManager){
        return headsetManager.owner;
    }

    public static String getLogTag(final HeadsetManager headsetManager){
        return headsetManager.logTag;
    }

    /**
     * Computes the state afresh instead of reading currentState; only ATTACHED yields true.
     */
    public boolean isAttached() {
        switch (computeDeviceState()) {
            case DEVICE_STATE_UNKNOWN:
            case DEVICE_STATE_DETACHED:
            case DEVICE_STATE_CHANGING:
                return false;
            case DEVICE_STATE_ATTACHED:
                return true;
        }

        // Needed because the compiler does not treat an enum switch without default as covering
        // every path.
        return false;
    }

    /**
     * Returns null on Standalone, on an unknown model, when the device is not opened for this
     * manager, or on a null or "NG 0" to "NG 4" reply; any other reply is returned unchanged.
     */
    public final String queryDevice(String cmd) {
        String modelType = DeviceInfoProvider.getModelType();
        String res = null;

        switch(modelType){
            case DeviceInfoProvider.MODEL_TYPE_STANDALONE:
                break;

            case DeviceInfoProvider.MODEL_TYPE_INTERFACE:

                if (!primaryDevice.isOpened(this)) {
                    Log.e(logTag, "Not execute DeviceManager#open yet.");
                    return null;
                }

                // cmd is used as a format string with no arguments: "%%" becomes "%", and a
                // conversion such as "%d" throws MissingFormatArgumentException.
                final String sendCmd = String.format(cmd);
                res = primaryDevice.sendCommand(sendCmd);

                if (res == null || res.contains("NG 0") || res.contains("NG 1") || res.contains("NG 2") || res.contains("NG 3") || res.contains("NG 4")) {
                    Log.w(logTag, MessageBuilder.build(sendCmd, "\"is failed. [", res));
                    return null;
                }
                break;

            // Unknown
            default:
                Log.e(logTag, "Unknown model.");
                return null;
        }
        return res;
    }
}
