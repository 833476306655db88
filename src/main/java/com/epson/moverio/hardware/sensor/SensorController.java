/*
 * Routes sensor packets from a USB HID device to registered listeners and stops polling when the
 * device goes away. Two AsyncTask pollers each read one interrupt endpoint and wrap every packet
 * in SensorData. While holding the lock of the static listeners map, they pass it to every
 * listener registered for that packet's type under any owner. Active counts live on the SensorType
 * constants, so they are shared process-wide; for the interface and unknown models, release drops
 * all listeners, lowers those counts, cancels each poller whose group of types has no count left
 * and closes the device once both pollers are gone. DetachHandler, registered on the device in the
 * constructor, calls release when told of a detach.
 */
package com.epson.moverio.hardware.sensor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.epson.moverio.hardware.usb.UsbDeviceStateCallback;
import com.epson.moverio.hardware.usb.UsbHidControl;
import com.epson.moverio.system.DeviceInfoProvider;
import com.epson.moverio.util.PermissionGrantResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SensorController {
    
    /**
     * Keyed by owner object; each value maps every SensorType to that owner's listener list.
     * Because it is static, both poll tasks and release see the listeners of all controllers, and
     * its monitor is the lock held while data is delivered or listeners are removed.
     */
    static HashMap<Object, HashMap<SensorType, ArrayList<SensorDataListener>>> listeners = new HashMap<Object, HashMap<SensorType, ArrayList<SensorDataListener>>>();
    
    /**
     * This enum type is table of sensor type.
     *
     */
    public enum SensorType {
        /**
         * Sensor: accelerometer
         */
        SENSOR_TYPE_ACCELEROMETER(1, 0, "accelerometer"),
        /**
         * Sensor: magnetic field
         */
        SENSOR_TYPE_MAGNETIC_FIELD(2, 0, "magnetic_field"),
        /**
         * Sensor: gyroscope
         */
        SENSOR_TYPE_GYROSCOPE(4, 0, "gyroscope"),
        /**
         * Sensor: light
         */
        SENSOR_TYPE_LIGHT(5, 0, "light"),
        /**
         * Sensor: gravity
         */
        SENSOR_TYPE_GRAVITY(9, 0, "gravity"),
        /**
         * Sensor: Linear acceleration
         */
        SENSOR_TYPE_LINEAR_ACCELERATION(10, 0, "linear_acceleration"),
        /**
         * Sensor: rotation vector
         */
        SENSOR_TYPE_ROTATION_VECTOR(11, 0, "rotaion_vector"),
        /**
         * Sensor: game rotation vector
         */
        SENSOR_TYPE_GAME_ROTATION_VECTOR(15, 0, "game_rotaion_vector"),
        /**
         * Sensor: accelerometer uncalibrated
         */
        SENSOR_TYPE_ACCELEROMETER_UNCALIBRATED(35, 0, "accelerometer_uncalibrated"),
        /**
         * Sensor: magnetic field uncalibrated
         */
        SENSOR_TYPE_MAGNETIC_FIELD_UNCALIBRATED(14, 0, "magnetic_field_uncalibrated"),
        /**
         * Sensor: gyroscope uncalibrated
         */
        SENSOR_TYPE_GYROSCOPE_UNCALIBRATED(16, 0, "gyroscope_uncalibrated"),
        /**
         * Sensor: motion detect
         */
        SENSOR_TYPE_MOTION_DETECT(30, 0, "motion_detect"), 
        /**
         * Sensor: stationary detect
         */
        SENSOR_TYPE_STATIONARY_DETECT(29, 0, "stationary_detect"), 
        /**
         * Sensor: headset tap detect
         */
        SENSOR_TYPE_HEADSET_TAP_DETECT(0x2001, 0, "headset_tap_detect");
        
        /**
         * Numeric code that a packet's SensorData.type must equal for the packet to reach this
         * type's listeners.
         */
        int type;
        /**
         * Enum constants are process-wide singletons, so this count is shared by every
         * SensorController; release sums it per group through countActiveSensors to decide whether
         * a poller may stop.
         */
        int activeCount;
        
        /**
         * Constructor
         * @param type
         * @param activeCount
         * @param name
         */
        SensorType(int type, int activeCount, String name) {
            this.type = type;
            this.activeCount = activeCount;
        }
        
        /**
         * Get active count
         */
        protected static int getActiveCount(SensorType sensorType) {
            return sensorType.activeCount;
        }

        /**
         * Decrease active count
         */
        protected void decrementActiveCount() {
            // Clamps at zero, so a release that removes more listeners than the recorded count
            // leaves 0 rather than a negative value.
            if (this.activeCount > 0) {
                this.activeCount--;
            } else {
                this.activeCount = 0;
            }
        }
    };
    
    private Context context = null;
    private DeviceInfoProvider system = null;
    final String tag = "c";
    
    UsbHidControl device = null;
    /**
     * Poll task for sensor 1
     */
    SensorPollTask pollTask;
    /**
     * Poll task for sensor 2
     */
    SecondSensorPollTask pollTask2;
    HashMap<SensorType, ArrayList<SensorDataListener>> listenersByType = null;
    private boolean initialized = false;
    /**
     * Set by SensorManager.release(); a released controller cannot be opened again.
     */
    boolean released = false;
    
    /**
     * Reads interruptEndpoint in a loop on the AsyncTask worker thread, so listener callbacks run
     * off the main thread while the listeners lock is held; a listener that blocks delays every
     * other delivery and any release.
     */
    class SensorPollTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            
            // cancel(false) in release does not interrupt the read; the loop leaves only after the
            // current readEndpoint call returns and isCancelled is checked again.
            while(!isCancelled()) {
                
                byte sensorData[] = device.readEndpoint(device.interruptEndpoint);
                
                if (null != sensorData) {
                    
                    SensorData sensor = new SensorData(sensorData);
                    synchronized (listeners) {
                        for (SensorType sensorType : SensorType.values()) {
                            for (Map.Entry<Object, HashMap<SensorType, ArrayList<SensorDataListener>>> list : listeners.entrySet()) {
                                // Expects every owner's map to hold a list for every SensorType,
                                // as the constructor builds listenersByType.
                                ArrayList<SensorDataListener> sensorDataListeners = list.getValue().get(sensorType);
                                // The type test sits in the loop condition, so the body runs only
                                // for the constant whose code equals the packet's; a packet with
                                // type 4 reaches only the gyroscope lists, and for the other 13
                                // constants the loop ends at once.
                                for (int i = 0; sensorType.type == sensor.type && i < sensorDataListeners.size(); i++) {
                                    SensorDataListener sensorDataListener = sensorDataListeners.get(i);
                                    sensorDataListener.onSensorDataChanged(sensor);
                                }
                            }
                        }
                    }
                }
            }
            
            Log.d(tag, "SensorPoll finished.");
            
            return null;
        }
        
        @Override
        protected void onCancelled() {
            // Called on the main thread in place of onPostExecute once doInBackground returns
            // after cancellation.
            Log.d(tag, "onCancelled()");
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(tag, "onPostExecute()");
        }
    }
    
    /**
     * Same loop as SensorPollTask but reading interruptEndpoint2; release pairs this task with the
     * types counted by countActiveSensors(1).
     */
    class SecondSensorPollTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            
            while(!isCancelled()) {
                byte sensorData[] = device.readEndpoint(device.interruptEndpoint2);
                if (null != sensorData) {
                    
                    SensorData sensor = new SensorData(sensorData);
                    synchronized (listeners) {
                        for (SensorType sensorType : SensorType.values()) {
                            for (Map.Entry<Object, HashMap<SensorType, ArrayList<SensorDataListener>>> list : listeners.entrySet()) {
                                ArrayList<SensorDataListener> sensorDataListeners = list.getValue().get(sensorType);
                                for (int i = 0; sensorType.type == sensor.type && i < sensorDataListeners.size(); i++) {
                                    SensorDataListener sensorDataListener = sensorDataListeners.get(i);
                                    sensorDataListener.onSensorDataChanged(sensor);
                                }
                            }
                        }
                    }
                }
            }
            
            Log.d(tag, "SensorPoll2 finished.");
            
            return null;
        }
        
        @Override
        protected void onCancelled() {
            Log.d(tag, "onCancelled()");
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(tag, "onPostExecute()");
        }
    }
    
    /**
     * Unknown model. 
     */
    private static final String UNKNOWN = "Unknown";
    
    /**
     * Standalone model.
     */
    private static final String STANDALONE = "Standalone";
    
    /**
     * Interface model.
     */
    private static final String INTERFACE = "Interface";
    
    /**
     * Initializes sensor controller.
     * @param context {@link android.content.Context} of the Activity that uses SensorController.
     * 
     */
    public SensorController(Context context) {
        
        this.context = context; 
        // Gives each of the 14 types its own empty list, so a lookup by type in this map never
        // returns null.
        listenersByType = new HashMap<SensorType, ArrayList<SensorDataListener>>();
        for (SensorType sensorType : SensorType.values()) {
            listenersByType.put(sensorType, new ArrayList<SensorDataListener>());
        }

        system = new DeviceInfoProvider(this.context);
        device = system.getSecondaryDevice();
        // A USB detach reported through this callback runs release on this controller.
        device.addDeviceStateCallback(new DetachHandler(this));
        device.registerUser(this);
        pollTask = null;
        pollTask2 = null;
        initialized = false;
    }
    
    /**
     * Initializes sensor controller and registers a callback for the USB permission result.
     * @param context {@link android.content.Context} of the Activity that uses SensorController.
     * @param callback call back function for USB permission
     * 
     */
    public SensorController(Context context, PermissionGrantResultCallback callback) {
        // Runs the one-argument constructor first, which sets device before the permission
        // callback is added to it.
        this(context);
        device.addPermissionCallback(this, callback);
    }
    
    /**
     * Bridges device state events to one controller. Attach is ignored. Detach triggers release,
     * which clears the listeners of every owner, not only this controller's.
     */
    private class DetachHandler implements UsbDeviceStateCallback {
        private SensorController sensorController;
        
        public DetachHandler(SensorController sensorController) {
            this.sensorController = sensorController;
        }

        @Override
        public void onUsbAttached() {
        }

        @Override
        public void onUsbDetached() {
            sensorController.release();
        }
    }
    
    /**
     * Returns the device model is supported.
     * @return {@code true} for the following products of an interface model:
     * <ul>
     * <li>BT-40</li>
     * <li>BT-30C</li>
     * <li>BT-45C</li>
     * <li>BT-35E</li>
     * <li>Debug device</li>
     * </ul>
     * {@code false} this function returns false at other product.
     */
    public boolean isSupportedProduct() {
        
        boolean result = false;
        String model = DeviceInfoProvider.getModelType();
        
        // Returns true only for the interface model with one of the five listed product names. The
        // standalone model returns false without logging, and any other model, including the
        // unknown constant, logs an error. A null model or product name throws
        // NullPointerException from the string switch.
        switch(model) {
            case STANDALONE:
                result = false;
                break;
            case INTERFACE:
                String product = DeviceInfoProvider.getProductName();
                switch(product) {
                    case "BT-40":
                    case "BT-45C":
                    case "BT-30C":
                    case "BT-35E":
                    case "Debug device":
                        result = true;
                        break;
                    default:
                        result = false;
                        Log.w(tag, "Unknown product name.");
                        break;
                    }
                break;
            default:
                result = false;
                Log.e(tag, "Unknown model.");
                break;
        }
        
        return result;
    }
    
    /**
     * Clean up all listeners and sensors.
     */
    private void release() {
        
        // Read before listener removal: the standalone model then only loses its listeners, while
        // the interface and unknown models also go on to stop pollers and perhaps close the
        // device.
        String name = system.getModelType();
        // Removes every listener of every owner, under the same lock the pollers hold while
        // delivering.
        synchronized (listeners) {
            for (SensorType sensorType : SensorType.values()) {
                for (Map.Entry<Object, HashMap<SensorType, ArrayList<SensorDataListener>>> list : listeners.entrySet()) {
                    ArrayList<SensorDataListener> sensorDataListeners = list.getValue().get(sensorType);
                    // Walks backward so a removal does not shift the indices still to visit, and
                    // lowers the type's shared count once per listener removed.
                    for (int i = sensorDataListeners.size() - 1; i >= 0; i--) {
                        sensorType.decrementActiveCount();
                        sensorDataListeners.remove(i);
                    }
                    sensorDataListeners.clear();
                }
            }
        }
        
        switch (name) {
            case STANDALONE:
                break;
            case INTERFACE:
            case UNKNOWN:
                // Worked case: with an accelerometer count of 2, a motion detect count of 1 and
                // one listener of each, removal leaves 1 and 0. So pollTask keeps running,
                // pollTask2 is cancelled and the device stays open.
                if (countActiveSensors(0) == 0 && pollTask != null) {
                    pollTask.cancel(false);
                    pollTask = null;
                }
                if (countActiveSensors(1) == 0) {
                    if (pollTask2 != null) {
                        pollTask2.cancel(false);
                    }
                    pollTask2 = null;
                }
                // The device is closed only when both pollers have been cancelled or were never
                // started.
                if (pollTask == null && pollTask2 == null) {
                    device.closeDevice(this);
                }
                break;
            default:
                Log.w(tag, "Unknown model.");
                break;
        }
    }
    
    /**
     * Sums the shared active counts of one group of seven types: 0 selects the first group, 1 the
     * second, and any other value returns 0. For example, accelerometer 2, light 1 and motion
     * detect 1 give 3 for 0 and 1 for 1.
     */
    int countActiveSensors(int dev) {
        int number = 0;
        
        for (SensorType type : SensorType.values()) {
            switch (type) {
                case SENSOR_TYPE_ACCELEROMETER:
                case SENSOR_TYPE_MAGNETIC_FIELD:
                case SENSOR_TYPE_GYROSCOPE:
                case SENSOR_TYPE_LIGHT:
                case SENSOR_TYPE_GRAVITY:
                case SENSOR_TYPE_LINEAR_ACCELERATION:
                case SENSOR_TYPE_ROTATION_VECTOR:
                    if (0 == dev) {
                        number += SensorType.getActiveCount(type);
                    }
                    break;
                case SENSOR_TYPE_GAME_ROTATION_VECTOR:
                case SENSOR_TYPE_ACCELEROMETER_UNCALIBRATED:
                case SENSOR_TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                case SENSOR_TYPE_GYROSCOPE_UNCALIBRATED:
                case SENSOR_TYPE_MOTION_DETECT:
                case SENSOR_TYPE_STATIONARY_DETECT:
                case SENSOR_TYPE_HEADSET_TAP_DETECT:
                    if (1 == dev) {
                        number += SensorType.getActiveCount(type);
                    }
                    break;
                default:
                    Log.e(tag, "Unknown sensor type.");
                    break;
            }
        }
        
        return number;
    }
    
    /**
     * Chooses by the product name from DeviceInfoProvider: three names get a start request through
     * interruptSensor, while the other two and unknown names only log. The result is false on
     * every path, including after the request is sent.
     */
    private boolean startSensor(SensorType sensorType) {
        
        String name = system.getProductName();
        boolean result = false;
        
        switch(name) {    
            case "BT-40":
            case "BT-45C":
            case "Debug device":
                interruptSensor(sensorType, device);
                break;
            case "BT-30C":
            case "BT-35E":
                Log.d(tag, "Do nothing...");
                result = false;
                break;
            default:
                result = false;
                Log.w(tag, "Unknown product name.");
                break;
        }
        
        return result;
    }
    
    /**
     * Sends the start request for the sensor; the result of the transfers is not reported.
     */
    void interruptSensor(SensorType sensorType, UsbHidControl usbDevice) {
        
        int sensor = sensorType.type;
        
        // Switches again, this time on the device's own product name, so the request goes out only
        // when both names are among the three that send it.
        switch(usbDevice.getProductName()) {
            case "BT-40":
            case "Debug device":
            case "BT-45C":
                byte response[] = new byte[15];
                // Each transfer's value argument carries the first byte of this request in its low
                // byte; a first byte of 0x05 gives 0x305.
                byte request[] = usbDevice.buildSensorRequest(sensor, false);
                // Three transfers in order: with the response buffer, with the request itself,
                // then with the response buffer again. A negative return from either of the first
                // two ends the sequence, and the last transfer's return is ignored.
                if (0 > usbDevice.controlRequest(0xA1, 0x01, (0x300 | request[0]), 0x0000, response)) {
                    break;
                }
                if (0 > usbDevice.controlRequest(0x21, 0x09, (0x300 | request[0]), 0x0000, request)) {
                    break;
                }
                usbDevice.controlRequest(0xA1, 0x01, (0x300 | request[0]), 0x0000, response);
                break;
            case "BT-30C":
            case "BT-35E":
                break;
            default:
                Log.w(UsbHidControl.getTag(usbDevice), "Unknown product name.");
                break;
        }
    }

}
