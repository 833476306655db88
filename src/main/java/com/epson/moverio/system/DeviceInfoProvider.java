package com.epson.moverio.system;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.epson.moverio.hardware.usb.CameraHost;
import com.epson.moverio.hardware.usb.UsbCdcControl;
import com.epson.moverio.hardware.usb.UsbCdcControl2;
import com.epson.moverio.hardware.usb.UsbDeviceManager;
import com.epson.moverio.hardware.usb.UsbHidControl;
import com.epson.moverio.hardware.usb.UsbHidControl2;
import text.MessageBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that obtains the information of the device.
 */
public class DeviceInfoProvider {

    /**
     * These must stay compile-time constants because HeadsetManager uses them as switch labels.
     */
    final static String MODEL_TYPE_STANDALONE = "Standalone";

    final static String MODEL_TYPE_INTERFACE = "Interface";

    final private static String MODEL_TYPE_UNKNOWN = "Unknown";

    /**
     * BT-30C
     */
    final static String BT_30C = "BT-30C";

    /**
     * BT-40
     */
    final static String BT_40 = "BT-40";

    /**
     * BT-35E
     */
    final static String BT_35E = "BT-35E";

    /**
     * BT-45C
     */
    final static String BT_45C = "BT-45C";

    /**
     * Debug device
     */
    final static String NOT_SUPPORTED = "Debug device";


    /**
     * Instance of the UsbCdcControl class.
     */
    public static UsbCdcControl primaryDevice = null;

    /**
     * Instance of the UsbHidControl class.
     */
    public static UsbHidControl secondaryDevice = null;

    /**
     * Instance of the CameraHost class.
     */
    public static CameraHost sensorDevice = null;

    /**
     * Instance of the UsbDeviceManager class.
     */
    public static UsbDeviceManager bridgeDevice = null;

    /**
     * Instance of the UsbHidControl2 class.
     */
    public static UsbHidControl2 displayDevice = null;

    /**
     * Instance of the UsbCdcControl2 class.
     */
    public static UsbCdcControl2 cameraDevice = null;

    /**
     * Fields to put for Log output.
     */
    public final String logTag = "h";

    /**
     * Holds four names; "Debug device" is not among them, though HeadsetManager#isProductSupported
     * accepts it.
     */
    public final List<String> supportedProducts = new ArrayList<String>(Arrays.asList(
            BT_35E, BT_30C, BT_40, BT_45C
    ));

    /**
     * Instance of the Context class passed to the argument.
     */
    public Context context = null;

    /**
     * Instantiate an object of DeviceInfoProvider class.
     * <p>The shared device instances are created if they do not exist yet.</p>
     * @param context Information of the current state of the application.
     */
    public DeviceInfoProvider(Context context) {
        // The devices are static and created only on first construction, so they keep the context
        // passed at that time; later instances reuse them and only store their own context.
        this.context = context;

        if(primaryDevice == null) primaryDevice = new UsbCdcControl(this.context);
        if(secondaryDevice == null) secondaryDevice = new UsbHidControl(this.context);
        if(sensorDevice == null) sensorDevice = new CameraHost(this.context);

        if(bridgeDevice == null) bridgeDevice = new UsbDeviceManager(this.context);
        if(displayDevice == null) displayDevice = new UsbHidControl2(this.context);
        if(cameraDevice == null) cameraDevice = new UsbCdcControl2(this.context);

    }

    /**
     * Get Model Type for interface. ("Interface" or "Standalone" or "Unknown").
     * @return Return to a string.
     */
    public static String getModelType(){
        // The brand match is exact and case-sensitive; a match returns Standalone without touching
        // any USB device.
        if(Build.BRAND.equals("MOVERIO")){
            return MODEL_TYPE_STANDALONE;
        }else{
            // Needs the static devices to exist. The result is "Unknown" only when all three are
            // absent and the bridge finds nothing; if any one is present, the result is Interface
            // with no bridge lookup.
            if(!primaryDevice.isDevicePresent() && !secondaryDevice.isDeviceConnected() && !sensorDevice.isDeviceConnected()){
                // Runs a bridge lookup on every call while all three devices are absent, updating
                // bridgeDevice.device.
                DeviceInfoProvider.bridgeDevice.findConnectedDevice();
                if(bridgeDevice.device == null){
                    return MODEL_TYPE_UNKNOWN;
                }
            }
            return MODEL_TYPE_INTERFACE;
        }
    }

    /**
     * Get the device product name.
     * <p>Standalone: the build product. Interface: the name reported by the connected device. Otherwise "Unknown".</p>
     * @return Return to a string.
     */
    public static String getProductName(){
        // Each call repeats the model-type check, including any bridge lookup.
        final String modelType = getModelType();
        switch(modelType){
            case MODEL_TYPE_STANDALONE:
                return Build.PRODUCT;
            case MODEL_TYPE_INTERFACE:
                return DeviceInfoProvider.primaryDevice.getDeviceName();
            default:
                return MODEL_TYPE_UNKNOWN;
        }
    }

    /**
     * Get serial number.
     * @return Return to a string.
     */
    public String getSerialNumber() {
        // Returns "Unknown" for Standalone, unknown models, BT-30C, BT-35E and unrecognised names;
        // null when the query fails; otherwise the raw reply. Callers must tell null apart from
        // "Unknown".
        final String modelType = getModelType();
        String serialNo = null;
        String res = null;

        switch(modelType){
            case MODEL_TYPE_STANDALONE:
                return MODEL_TYPE_UNKNOWN;
            case MODEL_TYPE_INTERFACE:
                final String productName = getProductName();
                final String getHSerial = "gethserial";
                switch (productName) {

                    // BT-40 or Debug device or BT-45C
                    case BT_40:
                    case NOT_SUPPORTED:
                    case BT_45C:
                        res = primaryDevice.sendCommand(getHSerial);

                        // Same failure test as HeadsetManager#queryDevice.
                        if (res == null || res.contains("NG 0") || res.contains("NG 1") || res.contains("NG 2")
                                || res.contains("NG 3") || res.contains("NG 4")) {
                            Log.w(logTag, MessageBuilder.build(getHSerial, "\"is failed. [", res));
                            return null;

                        }
                        serialNo = res;
                        break;

                    // BT-30C or BT-35E
                    case BT_30C:
                    case BT_35E:
                        return MODEL_TYPE_UNKNOWN;

                    default:
                        Log.w(logTag, "Unknown product name.");
                        return MODEL_TYPE_UNKNOWN;
                }
                break;

            // Unknown
            default:
                return MODEL_TYPE_UNKNOWN;

        }
        return serialNo;
    }

    /**
     * Getting the firmware version.
     * @return Return to a string.
     */
    public String getFirmwareVersion() {
        // Standalone gives Build.ID and unknown models give "Unknown". For Interface the raw reply
        // is returned as is, including null or an error reply.
        String version = null;
        String res = null;
        String modelType = getModelType();

        switch(modelType){
            case MODEL_TYPE_STANDALONE:
                version = Build.ID;
                break;
            case MODEL_TYPE_INTERFACE:
                res = primaryDevice.sendCommand("getfirmver");
                version = res;
                break;
            default:
                version = MODEL_TYPE_UNKNOWN;
        }


        return version;
    }

    /**
     * Return UsbDeviceManager instance.
     * @return Return to a UsbDeviceManager instance.
     */
    public UsbDeviceManager getBridgeDevice() {
        return DeviceInfoProvider.bridgeDevice;
    }

    /**
     * Return UsbCdcControl instance.
     * @return Return to a UsbCdcControl instance.
     */
    public UsbCdcControl getPrimaryDevice() {
        return DeviceInfoProvider.primaryDevice;
    }

    /**
     * Return UsbHidControl instance.
     * @return Return to a UsbHidControl instance.
     */
    public UsbHidControl getSecondaryDevice() {
        return DeviceInfoProvider.secondaryDevice;
    }

    /**
     * Return UsbHidControl2 instance.
     * @return Return to a UsbHidControl2 instance.
     */
    public UsbHidControl2 getDisplayDevice() {
        return DeviceInfoProvider.displayDevice;
    }

    /**
     * Return UsbCdcControl2 instance.
     * @return Return to a UsbCdcControl2 instance.
     */
    public UsbCdcControl2 getCameraDevice() {
        return DeviceInfoProvider.cameraDevice;
    }

    /**
     * Return CameraHost instance.
     * @return Return to a CameraHost instance.
     */
    public CameraHost getSensorDevice() {
        return DeviceInfoProvider.sensorDevice;
    }
}
