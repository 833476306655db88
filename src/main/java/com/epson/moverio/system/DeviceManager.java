/*
 * Public facade for headset queries and lifecycle, delegating everything to one HeadsetManager
 * held in core. Most calls first branch on DeviceInfoProvider's model type, and only "Interface"
 * reaches the hardware. Some calls also filter by product name, so BT-30C and BT-35E get null,
 * false or -1 where BT-40, BT-45C and "Debug device" are served. open must come before the support
 * predicates and getHeadsetProductName, which fail until primaryDevice reports this owner as
 * opened. release marks core released, so a later open throws and a new instance is required.
 */
package com.epson.moverio.system;

import android.util.Log;

import java.io.IOException;
import java.util.Timer;

import text.MessageBuilder;

public class DeviceManager {
    /**
     * Headset state codes. ManagerDetachCallback separately records 0 when a headset detaches.
     */
    public static final int HEADSET_STATE_UNKNOWN = -1;
    public static final int HEADSET_STATE_DISPLAYING = 3;
    public static final int HEADSET_STATE_TEMPERATURE_ERROR = 6;
    /**
     * Ids accepted by getDeviceTemperature. Both display ids send the same query and read
     * different halves of its reply.
     */
    public static final int DEVICE_ID_HEADSET_DISPLAY_L = 0;
    public static final int DEVICE_ID_HEADSET_DISPLAY_R = 1;
    public static final int DEVICE_ID_HEADSET_PROCESSOR = 2;
    
    /**
     * Serves as this instance's owner key in the static HeadsetManager registries and also holds
     * the poll timer and the released flag.
     */
    public HeadsetManager core = null;
    
    
    public DeviceManager(android.content.Context context) {
        super();
        this.core = new HeadsetManager(context);
    }
    
    /**
     * Same as the one-argument constructor, but hands the permission grant callback to
     * HeadsetManager.
     */
    public DeviceManager(android.content.Context context, com.epson.moverio.util.PermissionGrantResultCallback callback) {
        super();
        this.core = new HeadsetManager(context, callback);
    }

    /**
     * On the Interface model, closes primaryDevice for this owner. The poll timer is cancelled for
     * every model. released is not set here, so open can be called again.
     */
    public void close() {
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
                HeadsetManager.primaryDevice.close(this.core);
                break;
            default:
                Log.e(this.core.logTag, "Unknown model.");
                break;
        }
        // A cancelled Timer cannot schedule again, so the field is nulled and the next open builds
        // a fresh one.
        Timer timer = this.core.pollTimer;
        if (timer != null) {
            timer.cancel();
            this.core.pollTimer = null;
        }
    }
    /**
     * Returns -1.0f for every failure: a bad id, a Standalone or unknown model, an unsupported or
     * unknown product, or no reply. Because real readings are clamped at 0, -1 always signals an
     * error.
     */
    public float getDeviceTemperature(int deviceId) {
        if (deviceId != DEVICE_ID_HEADSET_DISPLAY_L && deviceId != DEVICE_ID_HEADSET_DISPLAY_R
                && deviceId != DEVICE_ID_HEADSET_PROCESSOR) {
            MessageBuilder.errorWithValue(deviceId, "Argument error.(", this.core.logTag);
            return -1.0f;
        }
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return -1.0f;
            case "Interface":
                break;
            default:
                Log.e(this.core.logTag, "Unknown model.");
                return -1.0f;
        }
        switch (DeviceInfoProvider.getProductName()) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                break;
            case "BT-30C":
            case "BT-35E":
                return -1.0f;
            default:
                Log.w(this.core.logTag, "Unknown product name.");
                return -1.0f;
        }
        String command;
        switch (deviceId) {
            case DEVICE_ID_HEADSET_DISPLAY_L:
            case DEVICE_ID_HEADSET_DISPLAY_R:
                command = "getdisptemp";
                break;
            case DEVICE_ID_HEADSET_PROCESSOR:
                command = "getsystemp";
                break;
            default:
                Log.w(this.core.logTag, "Unknown device id.");
                command = null;
                break;
        }
        // queryDevice gives null on failure, which becomes the -1 error value.
        String reply = this.core.queryDevice(command);
        if (reply == null) {
            return -1.0f;
        }
        float temperature;
        switch (deviceId) {
            case DEVICE_ID_HEADSET_DISPLAY_L: {
                // The display reply holds both values as "left,right".
                String[] values = reply.split(",", -1);
                // A limit of -1 keeps trailing empty parts, so "41.2,39.8" yields 41.2 for the
                // left display. A reply such as "41.2," still passes the length check, and
                // Float.valueOf then throws NumberFormatException, which is not caught here.
                if (values == null || values.length != 2) {
                    return -1.0f;
                }
                temperature = Float.valueOf(values[0]);
                break;
            }
            case DEVICE_ID_HEADSET_DISPLAY_R: {
                String[] values = reply.split(",", -1);
                if (values == null || values.length != 2) {
                    return -1.0f;
                }
                temperature = Float.valueOf(values[1]);
                break;
            }
            case DEVICE_ID_HEADSET_PROCESSOR:
                // The processor reply is parsed as a single number.
                temperature = Float.valueOf(reply);
                break;
            default:
                Log.w(this.core.logTag, "Unknown device id.");
                return -1.0f;
        }
        // Negative readings are reported as zero.
        return temperature < 0.0f ? 0.0f : temperature;
    }
    /**
     * Returns null unless the model is Interface and primaryDevice is opened for this owner.
     */
    public String getHeadsetProductName() {
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return null;
            case "Interface":
                if (HeadsetManager.primaryDevice.isOpened(this.core)) {
                    return DeviceInfoProvider.getProductName();
                }
                Log.e(this.core.logTag, "Not execute DeviceManager#open yet.");
                return null;
            default:
                Log.e(this.core.logTag, "Unknown model.");
                return null;
        }
    }
    /**
     * Unlike the support predicates, this does not check that the device is open before querying
     * "gethserial".
     */
    public String getHeadsetSerialNumber() {
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return null;
            case "Interface":
                break;
            default:
                Log.e(this.core.logTag, "Unknown model.");
                return null;
        }
        switch (DeviceInfoProvider.getProductName()) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                return this.core.queryDevice("gethserial");
            case "BT-30C":
            case "BT-35E":
                return null;
            default:
                Log.w(this.core.logTag, "Unknown product name.");
                return null;
        }
    }
    public int getHeadsetState() {
        return this.core.getHeadsetState();
    }
    /**
     * Queries the firmware version for any Interface product, with no product-name filter.
     */
    public String getHeadsetSystemVersion() {
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return null;
            case "Interface":
                return this.core.queryDevice("getfirmver");
            default:
                Log.e(this.core.logTag, "Unknown model.");
                return null;
        }
    }
    public boolean isDeviceManagerSupported() {
        return this.core.isProductSupported();
    }
    /**
     * This and the two other support predicates share the same gating. They return true only for
     * the Interface model, an opened primaryDevice, and BT-40, BT-45C or "Debug device".
     */
    public boolean isDeviceTemperatureAcquisitionSupported() {
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return false;
            case "Interface":
                break;
            default:
                Log.e(this.core.logTag, "Unknown model.");
                return false;
        }
        if (!HeadsetManager.primaryDevice.isOpened(this.core)) {
            Log.e(this.core.logTag, "Not execute DeviceManager#open yet.");
            return false;
        }
        switch (DeviceInfoProvider.getProductName()) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                return true;
            case "BT-30C":
            case "BT-35E":
                return false;
            default:
                Log.w(this.core.logTag, "Unknown product name.");
                return false;
        }
    }
    public boolean isHeadsetAttached() {
        return this.core.isAttached();
    }
    public boolean isHeadsetSerialNumberAcquisitionSupported() {
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return false;
            case "Interface":
                break;
            default:
                Log.e(this.core.logTag, "Unknown model.");
                return false;
        }
        if (!HeadsetManager.primaryDevice.isOpened(this.core)) {
            Log.e(this.core.logTag, "Not execute DeviceManager#open yet.");
            return false;
        }
        switch (DeviceInfoProvider.getProductName()) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                return true;
            case "BT-30C":
            case "BT-35E":
                return false;
            default:
                Log.w(this.core.logTag, "Unknown product name.");
                return false;
        }
    }
    public boolean isHeadsetStateAcquisitionSupported() {
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return false;
            case "Interface":
                break;
            default:
                Log.e(this.core.logTag, "Unknown model.");
                return false;
        }
        if (!HeadsetManager.primaryDevice.isOpened(this.core)) {
            Log.e(this.core.logTag, "Not execute DeviceManager#open yet.");
            return false;
        }
        switch (DeviceInfoProvider.getProductName()) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                return true;
            case "BT-30C":
            case "BT-35E":
                return false;
            default:
                Log.w(this.core.logTag, "Unknown product name.");
                return false;
        }
    }
    /**
     * On the Interface model, throws IOException if the instance was released or the product is
     * unsupported, and otherwise opens primaryDevice for this owner. An unknown model also throws.
     * Standalone falls through and still starts polling.
     */
    public void open() throws java.io.IOException {
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                break;
            case "Interface":
                if (this.core.released) {
                    throw new IOException("Already released. Must create new instance.");
                }
                if (!this.core.isProductSupported()) {
                    throw new IOException("DeviceManager unsupported model.");
                }
                HeadsetManager.primaryDevice.open(this.core);
                break;
            default:
                Log.e(this.core.logTag, "Unknown model.");
                throw new IOException();
        }
        // Poll the headset every 15 seconds.
        if (this.core.pollTimer == null) {
            // The timer thread is a daemon, so it does not keep the process alive. The first
            // StatePollTask runs 15000 ms after scheduling and then every 15000 ms.
            this.core.pollTimer = new Timer(true);
            this.core.pollTimer.schedule(new HeadsetManager.StatePollTask(this.core), 15000L, 15000L);
        }
    }
    public void registerHeadsetStateCallback(com.epson.moverio.system.HeadsetStateCallback callback) {
        this.core.addStateCallback(callback);
    }
    /**
     * Cancels polling before checking the model, so polling stops even for Standalone. "Unknown"
     * is treated like "Interface", while other unrecognized strings only log. It then detaches
     * this owner from all three shared devices and from callbacksByOwner, and sets released so a
     * later open throws.
     */
    public void release() {
        Timer timer = this.core.pollTimer;
        if (timer != null) {
            timer.cancel();
            this.core.pollTimer = null;
        }
        switch (DeviceInfoProvider.getModelType()) {
            case "Standalone":
                return;
            case "Interface":
            case "Unknown":
                break;
            default:
                Log.w(this.core.logTag, "Unknown model.");
                return;
        }
        HeadsetManager.primaryDevice.unregisterPermissionCallback(this.core);
        HeadsetManager.secondaryDevice.removePermissionCallback(this.core);
        HeadsetManager.sensorDevice.removePermissionCallback(this.core);
        HeadsetManager.primaryDevice.releaseOwner(this.core);
        HeadsetManager.secondaryDevice.unregisterUser(this.core);
        HeadsetManager.sensorDevice.unregisterUser(this.core);
        HeadsetManager.callbacksByOwner.remove(this.core);
        this.core.released = true;
    }
    /**
     * Removes only the first callback equal to the argument, so a duplicate registration needs one
     * call per copy. The shortened list is then stored again under core in callbacksByOwner.
     */
    public void unregisterHeadsetStateCallback(com.epson.moverio.system.HeadsetStateCallback callback) {
        HeadsetManager core = this.core;
        for (int i = 0; i < core.stateCallbacks.size(); i++) {
            if (core.stateCallbacks.get(i).equals(callback)) {
                core.stateCallbacks.remove(i);
                HeadsetManager.callbacksByOwner.put(core, core.stateCallbacks);
                return;
            }
        }
    }
    
    
}
