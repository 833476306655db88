/*
 * Opens, closes and releases the camera according to the model type reported by
 * DeviceInfoProvider, and does USB work only for "Interface" models. Each open overload checks its
 * arguments and stores the callbacks on the shared CameraHost. It then finds the USB device and
 * either initializes it at once or requests USB permission, recording the outcome for this
 * controller in CameraHost.permissionStates, and wraps the result in a CameraDevice. close shuts
 * the device for this controller. release closes and releases ownership and marks the controller,
 * so every later open on this manager throws.
 */
package com.epson.moverio.hardware.camera;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.epson.moverio.hardware.usb.CameraHost;
import com.epson.moverio.system.DeviceInfoProvider;
import com.epson.moverio.util.PermissionGrantResultCallback;

import text.MessageBuilder;

import java.io.IOException;

public class CameraManager {
    public Context context = null;

    /**
     * The single controller behind every method; its released flag and its CameraHost carry state
     * between open, close and release.
     */
    public CameraController cameraHelper = null;

    /**
     * CameraManager instance creation
     * @param ct  ( Activity Context )
     */
    public CameraManager(Context ct) {
        this.context = ct;
        this.cameraHelper = new CameraController(this.context);
    }

    /**
     * Whether or not the camera manager is supported on this model.
     */
    public boolean isCameraManagerSupported() {
        return this.cameraHelper.isSupported();
    }

    /**
     * CameraDevice open
     */
    public CameraDevice open(CaptureStateCallback2 state , CaptureDataCallback data , SurfaceHolder holder) throws IOException {
        CameraController controller = this.cameraHelper;
        String modelType = DeviceInfoProvider.getModelType();
        // Only the state callback is required here; a null data callback or holder is passed
        // through unchanged to the host and the returned CameraDevice.
        if (state == null) {
            Log.e(controller.logTag, "Argument error. CaptureStateCallback2 is null.");
            throw new IOException();
        }
        switch (modelType) {
            // Standalone models skip all USB steps yet still get a CameraDevice built from the
            // same arguments.
            case "Standalone":
                break;
            case "Interface": {
                // Set by release(); once true this manager can never open again, so a new instance
                // is needed.
                if (controller.released) {
                    throw new IOException("Already released. Must create new instance.");
                }
                if (!controller.isSupported()) {
                    throw new IOException("CameraManager unsupported model.");
                }
                CameraHost host = controller.device;
                Log.d(host.logTag, "openUvcDevice2()");
                Intent intent = new Intent("com.android.example.USB_PERMISSION");
                intent.putExtra("request_permission_type", "uvc");
                intent.setPackage(host.context.getPackageName());
                // From target SDK 31 Android requires a PendingIntent to declare mutability; a
                // mutable one lets the USB system add its result extras to the broadcast.
                int flags = host.context.getApplicationInfo().targetSdkVersion >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                PendingIntent permissionIntent = PendingIntent.getBroadcast(host.context, 0, intent, flags);
                // With a camera already open on the host, an opened and not-pending entry is
                // recorded for this controller only if none exists, then the call fails.
                if (host.openedCamera != null) {
                    if (CameraHost.permissionStates.get(controller) == null) {
                        CameraHost.permissionStates.put(controller, new Boolean[]{Boolean.TRUE, Boolean.FALSE});
                    }
                    Log.w(host.logTag, "Already opened.");
                    throw new IOException("Already opened.");
                }
                // The callbacks are stored before the device lookup so they are already on the
                // host when initialization runs, either below or later from the permission
                // broadcast.
                host.stateCallback2 = state;
                host.dataCallback = data;
                host.surfaceHolder = holder;
                host.findMoverioDevice();
                if (host.usbDevice == null) {
                    Log.w(host.logTag, "Moverio not found.");
                    throw new IOException("Moverio not found.");
                }
                // On API 28 and later a missing runtime permission is requested, and open then
                // goes on to the USB permission check.
                if (Build.VERSION.SDK_INT >= 28 && !host.isRuntimePermissionGranted()) {
                    host.requestRuntimePermission();
                }
                // Without USB permission the device is opened once the permission broadcast arrives
                if (host.usbManager.hasPermission(host.usbDevice)) {
                    if (!host.initializeDevice()) {
                        throw new IOException("Initialize failure.");
                    }
                    // Example: with USB permission granted and initialization succeeding, the
                    // entry is {TRUE, FALSE}; without permission, the request is sent, the entry
                    // is {FALSE, TRUE} and a CameraDevice is still returned before the camera is
                    // initialized.
                    CameraHost.permissionStates.put(controller, new Boolean[]{Boolean.TRUE, Boolean.FALSE});
                } else {
                    host.usbManager.requestPermission(host.usbDevice, permissionIntent);
                    CameraHost.permissionStates.put(controller, new Boolean[]{Boolean.FALSE, Boolean.TRUE});
                }
                break;
            }
            default:
                Log.w(controller.logTag, "Unknown model.");
                // The default branch includes "Unknown", so open throws for it, while close and
                // release treat "Unknown" like "Interface".
                throw new IOException();
        }
        return new CameraDevice(controller.context, state, data, holder, controller);
    }

    /**
     * Camera device release
     */
    public void release() {
        CameraController controller = this.cameraHelper;
        String modelType = DeviceInfoProvider.getModelType();
        switch (modelType) {
            case "Standalone":
                break;
            case "Interface":
            case "Unknown":
                // closeOwner runs before releaseOwner, and released is set last so that a later
                // open throws "Already released".
                controller.device.closeOwner(controller);
                controller.device.releaseOwner(controller);
                controller.released = true;
                break;
            default:
                Log.w(controller.logTag, "Unknown model.");
                break;
        }
    }

    /**
     * Close the CameraDevice
     * @param device CameraDevice
     */
    public void close(CameraDevice device) {
        CameraController controller = this.cameraHelper;
        String modelType = DeviceInfoProvider.getModelType();
        if (device == null) {
            // A null device is only logged; nothing is closed and no exception is raised.
            MessageBuilder.logNullArgument(device, controller.logTag);
            return;
        }
        switch (modelType) {
            case "Standalone":
                break;
            case "Interface":
            case "Unknown":
                try {
                    // closeDevice is called with false, then the device's finalize runs directly;
                    // any Throwable from either is printed and swallowed, so close never throws.
                    controller.device.closeDevice(controller, false);
                    device.finalize();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default:
                Log.w(controller.logTag, "Unknown model.");
                break;
        }
    }

    /**
     * @param ct              (  Activity Context )
     * @param permissionGrantResultCallback callback for the permission grant result
     */
    public CameraManager(Context ct, PermissionGrantResultCallback permissionGrantResultCallback) {
        this.context = ct;
        // Same as the one-argument constructor except that the permission result callback is
        // handed to the CameraController.
        this.cameraHelper = new CameraController(this.context, permissionGrantResultCallback);
    }

    /**
     * CameraDevice open
     */
    @Deprecated
    public CameraDevice open(CaptureStateCallback state, CaptureDataCallback data ,SurfaceHolder holder) throws IOException {
        // Differs from the other overload in taking the older CaptureStateCallback, storing it in
        // host.stateCallback, and rejecting the arguments only when all three are null.
        CameraController controller = this.cameraHelper;
        String modelType = DeviceInfoProvider.getModelType();
        if (state == null && data == null && holder == null) {
            Log.e(controller.logTag, "Argument error.(" + state + "," + data + "," + holder + ")");
            throw new IOException();
        }
        switch (modelType) {
            case "Standalone":
                break;
            case "Interface": {
                if (controller.released) {
                    throw new IOException("Already released. Must create new instance.");
                }
                if (!controller.isSupported()) {
                    throw new IOException("CameraManager unsupported model.");
                }
                CameraHost host = controller.device;
                Log.d(host.logTag, "openUvcDevice2()");
                Intent intent = new Intent("com.android.example.USB_PERMISSION");
                intent.putExtra("request_permission_type", "uvc");
                intent.setPackage(host.context.getPackageName());
                int flags = host.context.getApplicationInfo().targetSdkVersion >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                PendingIntent permissionIntent = PendingIntent.getBroadcast(host.context, 0, intent, flags);
                if (state == null && data == null && holder == null) {
                    Log.e(host.logTag, "Argument error.(" + state + "," + data + "," + holder + ")");
                    throw new IOException("Argument error.(" + state + "," + data + "," + holder + ")");
                }
                if (host.openedCamera != null) {
                    if (CameraHost.permissionStates.get(controller) == null) {
                        CameraHost.permissionStates.put(controller, new Boolean[]{Boolean.TRUE, Boolean.FALSE});
                    }
                    Log.w(host.logTag, "Already opened.");
                    throw new IOException("Already opened.");
                }
                // Only stateCallback is set here, so a host opened this way keeps whatever
                // stateCallback2 it already held.
                host.stateCallback = state;
                host.dataCallback = data;
                host.surfaceHolder = holder;
                host.findMoverioDevice();
                if (host.usbDevice == null) {
                    Log.w(host.logTag, "Moverio not found.");
                    throw new IOException("Moverio not found.");
                }
                if (Build.VERSION.SDK_INT >= 28 && !host.isRuntimePermissionGranted()) {
                    host.requestRuntimePermission();
                }
                // Without USB permission the device is opened once the permission broadcast arrives
                if (host.usbManager.hasPermission(host.usbDevice)) {
                    if (!host.initializeDevice()) {
                        throw new IOException("Initialize failure.");
                    }
                    CameraHost.permissionStates.put(controller, new Boolean[]{Boolean.TRUE, Boolean.FALSE});
                } else {
                    host.usbManager.requestPermission(host.usbDevice, permissionIntent);
                    CameraHost.permissionStates.put(controller, new Boolean[]{Boolean.FALSE, Boolean.TRUE});
                }
                break;
            }
            default:
                Log.w(controller.logTag, "Unknown model.");
                throw new IOException();
        }
        return new CameraDevice(controller.context, state, data, holder, controller);
    }
}
