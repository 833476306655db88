package com.epson.moverio.util;

import android.content.Context;

import com.epson.moverio.hardware.usb.CameraHost;
import com.epson.moverio.hardware.usb.UsbHidControl2;
import com.epson.moverio.system.DeviceInfoProvider;

/**
 * Class to give permissions check and request.
 *
 * <br>
 * <strong>NOTE:</strong><br>
 * Call {@link #release} to release the registered callback.<br>
 *
 */
public class PermissionHelper {

    /**
     * Permission grant result (granted)
     */
    public final static int PERMISSION_GRANTED = 0;
    /**
     * Permission grant result (denied)
     */
    public final static int PERMISSION_DENIED = -1;

    /**
     * Request permission type (camera).
     */
    public final static String PERMISSION_TYPE_CAMERA = "android.permission.CAMERA";

    /**
     * Request permission type (write external storage).
     */
    public final static String PERMISSION_TYPE_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Request permission type (USB).
     */
    public final static String PERMISSION_TYPE_USB = "com.android.example.USB_PERMISSION";
    /**
     * Request permission type (record audio).
     */
    public final static String PERMISSION_TYPE_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    public DeviceInfoProvider systemManager = null;
    public CameraHost permissionController = null;
    public UsbHidControl2 usbPermissionController = null;

    public Context context = null;

    public Object token = null;

    /**
     * Constructor<br>
     *
     * @param context Activity
     */
    public PermissionHelper(Context context) {
        // No token is created by this constructor, so release on such an instance passes a null
        // token to both controllers.
        this.context = context;
        systemManager = new DeviceInfoProvider(context);
        permissionController = systemManager.getSensorDevice();
        usbPermissionController = systemManager.getDisplayDevice();
    }

    /**
     * Constructor<br>
     *
     * @param context Activity
     * @param callback Callback when request permitted.
     */
    public PermissionHelper(Context context, PermissionGrantResultCallback callback ) {
        this.context = context;
        systemManager = new DeviceInfoProvider(context);
        permissionController = systemManager.getSensorDevice();
        usbPermissionController = systemManager.getDisplayDevice();

        // One token identifies this helper's callback on both controllers, and release removes it
        // by the same token, so it must not be replaced while registered.
        token = new Object();

        // The same callback is registered with both the sensor-device and display-device
        // controllers, so either one may call it.
        permissionController.addPermissionCallback(token, callback);
        usbPermissionController.addPermissionCallback(token, callback);
    }

    /**
     * Call back method when request to application permission grant result.<br>
     *
     * @param requestCode Request code
     * @param permissions Permission type
     * @param grantResults Grant Result
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to both controllers, whatever the request code.
        permissionController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        usbPermissionController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Method to release the callback registered for permission requests.<br>
     */
    public void release() {
        // The two controllers are released by different calls, each keyed by the token given at
        // registration.
        permissionController.releaseClient(token);
        usbPermissionController.unregisterCallback(token);
    }

}
