/*
 * Finds USB video cameras, asks for access to them, and streams the chosen one through native
 * code. A poll on a private handler thread and USB broadcasts feed attach and detach events into a
 * map of known devices kept in insertion order. setActiveCamera picks a device by its position in
 * that map and opens it once permission exists, passing the connection's file descriptor to native
 * code and starting the video source. Device work runs on the handler thread, while pause and
 * destroy post a close there and spin until the active device is cleared.
 */
package com.dorvano.client.video.backend;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dorvano.client.video.InputManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend for USB Video Class cameras, driven through native code.
 */
public class UsbUvcBackend extends InputBackend {
    private final static String TAG = UsbUvcBackend.class.getName();
    private final static int USB_UVC_CLASS = 0xef;
    private final static int USB_UVC_SUBCLASS = 0x02;
    private final static String ACTION_USB_PERMISSION_BASE = "com.dorvano.USB_PERMISSION.";
    /**
     * The permission action ends with this instance's hash code, so each backend reacts only to
     * its own permission replies.
     */
    private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();
    private final static String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";

    /**
     * Per-device record. hasPermission is set to true later when a grant is seen for a device that
     * was first stored without one.
     */
    private class UvcDev {
        UvcDev(UsbDevice device){
            this(device, usbManager.hasPermission(device));
        }
        UvcDev(UsbDevice device, boolean hasPermission){
            this.hasPermission=hasPermission;
            this.device=device;
        }

        boolean hasPermission;
        UsbDevice device;
    }
    private UsbManager usbManager = null;
    /**
     * Keyed by device name and kept in insertion order, which makes a device's position its camera
     * index. Access is guarded by synchronizing on the map itself.
     */
    private final Map<String, UvcDev> devices = new LinkedHashMap<>();

    // Forwards preview surface size changes to the native code
    private final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
            // Posted so that the native surface size is updated on the USB thread, in order with
            // camera open and close.
            usbHandler.post(() -> nativeSurfaceChanged(width, height));
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * Created in setActivity; while it is null, permission requests are skipped and only logged.
     */
    private PendingIntent permissionIntent = null;
    //this contains the active device the UsbDeviceConnection is based on; it is ONLY the latter which is needed to control the camera
    // so if this one is null, the camera is NOT ACTIVE
    private volatile UsbDevice activeDevice = null;
    private UsbDeviceConnection activeDeviceConnection = null;
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a granted permission reply leads to an attach; after a denial the device stays
            // in the map without permission.
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        usbHandler.post(() -> handleAttach(device));
                    }
                }
            } else if (ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    usbHandler.post(() -> handleAttach(device));
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    usbHandler.post(() -> handleRemove(device));
                }
            }
        }
    };

    /**
     * Polls every 2000 ms for matching devices not yet in the map; devices without permission are
     * added once, so permission is asked for only once per attach.
     */
    private final Runnable updateDeviceList = new Runnable() {
        @Override
        public void run() {
            synchronized (devices){
                for (UsbDevice dev : usbManager.getDeviceList().values()) {
                    if (dev.getDeviceClass() == USB_UVC_CLASS && dev.getDeviceSubclass() == USB_UVC_SUBCLASS && !devices.containsKey(dev.getDeviceName())) {
                        usbHandler.post(() -> handleAttach(dev));
                    }
                }
                // Reschedules itself; destroy removes it from the handler to end polling.
                usbHandler.postDelayed(this, 2000);
            }
        }
    };

    private String usedCameraId = null;
    /**
     * activeCamera is the index of the open device or -1. pendingCamera holds the index requested
     * by setActiveCamera until cameraOpen succeeds and copies it over.
     */
    private int activeCamera = -1, pendingCamera = -1;
    private InputManager.CameraChangeListener cameraChangeListener = null;

    //USB specific mechanisms for asynchronous tasks
    private final HandlerThread usbThread = new HandlerThread("UsbUvcBackend");
    private final Handler usbHandler;

    {
        // Started in the instance initializer so the handler exists before the constructor runs or
        // anything posts to it.
        usbThread.start();
        usbHandler = new Handler(usbThread.getLooper());
    }

    public UsbUvcBackend(InputBackendListener parent) {
        super(parent);
    }

    /** set the UI activity and return the previously set one */
    @Override
    public Activity setActivity(Activity activity) {
        //handle activity references
        Activity prev = super.setActivity(activity);
        // Setting the same activity again keeps the existing receiver and pending intent.
        if (prev == activity)
            return prev;

        if (prev != null){
            // The receiver moves from the old activity to the new one, so it is never registered
            // twice.
            prev.unregisterReceiver(usbReceiver);
        }

        //init tied to activity
        Context ctx = activity;
        permissionIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_USB_PERMISSION), 0);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        activity.registerReceiver(usbReceiver, filter);
        Log.i(TAG, "UsbUvc broadcast registered");

        return prev;
    }

    @Override
    public void init() {
        Activity activity = this.activity.get();
        int apiLevel ;
        ApplicationInfo appInfo;
        if (activity != null)
            appInfo = activity.getApplication().getApplicationInfo();
        else
            appInfo = null;
        if (appInfo != null)
            apiLevel = appInfo.targetSdkVersion;
        else
            apiLevel = 0;
        Log.i(TAG, "UsbUvc init (TargetSDK: " + apiLevel + ")");

        // listen to changes of the InputManagers preview surface
        InputManager.getSurfaceView().getHolder().addCallback(previewSurfaceCallback);

        //init USB stuff
        usbManager = (UsbManager) this.activity.get().getSystemService(Context.USB_SERVICE);
        // The first poll runs right away on the USB thread and then repeats every 2000 ms.
        usbHandler.post(updateDeviceList::run);
    }

    private void cameraOpen(UsbDevice device) {
        // Only one device is open at a time. Opening another closes the current one first, which
        // also resets activeCamera to -1.
        if (activeDevice != null) {
            cameraClose();
        }

        Log.i(TAG, "UsbUvc opening " + device.getDeviceName());
        activeDevice = device;
        activeDeviceConnection = usbManager.openDevice(activeDevice);
        if (activeDeviceConnection == null) {
            Log.e(TAG, "UsbUvc error connecting to " + device.getDeviceName());
            // Failure is reported to the waiting listener, then cameraClose clears the device
            // reference.
            cameraNotifyCallback("Failed connecting to USB camera");
            cameraClose();
            return;
        }

        int fd = activeDeviceConnection.getFileDescriptor();
        Log.i(TAG, "UsbUvc opened native fd:" + fd);
        // Native code takes the raw file descriptor, which belongs to the connection, so the
        // connection is kept open until cameraClose.
        nativeOpenCamera(fd);
        activeCamera = pendingCamera;

        listener.startVideoSource();
        // A null message reports success to the pending setActiveCamera callback.
        cameraNotifyCallback(null);
    }

    private void cameraClose(){
        // Runs even with nothing open; the connection and device are touched only when set.
        listener.stopVideoSource();
        nativeCloseCamera();
        if (activeDeviceConnection != null) {
            activeDeviceConnection.close();
            activeDeviceConnection = null;
        }
        if (activeDevice != null) {
            // Closing the selected device also clears the selection, so a later attach will not
            // reopen it; pause restores the selection for resume.
            if (usedCameraId != null && usedCameraId.equals(activeDevice.getDeviceName()))
                usedCameraId = null;
            Log.i(TAG, "UsbUvc closed " + activeDevice.getDeviceName());
            activeDevice = null;
            activeCamera = -1;
        }
    }


    private void handleAttach(UsbDevice device) {
        // Exclude iristick camera
        String manufacturerName = device.getManufacturerName();
        // Devices from one manufacturer are skipped here and never enter the map.
        if (manufacturerName != null && manufacturerName.equals("Iristick"))
            return;

        //we are called on the usbHandler thread
        synchronized (devices) {
            // With permission, a new device is stored and opened if it is the selected one, and a
            // known device that lacked permission is upgraded and opened the same way. Without
            // permission, the device is stored once and a single permission request is posted.
            if (usbManager.hasPermission(device)) {
                UvcDev dev = devices.get(device.getDeviceName());
                if (dev == null) {
                    Log.i(TAG, "UsbUvc attached " + device.getDeviceName());
                    devices.put(device.getDeviceName(), new UvcDev(device, true));

                    if (usedCameraId != null && usedCameraId.equals(device.getDeviceName())) {
                        usbHandler.post(() -> cameraOpen(device));
                    }

                    listener.onCameraCountChanged();
                } else if (!dev.hasPermission) {    //make sure permissions is check; might cause double open which is no issue
                    dev.hasPermission = true;
                    if (usedCameraId != null && usedCameraId.equals(device.getDeviceName())) {
                        usbHandler.post(() -> cameraOpen(device));
                    }
                }
            } else {
                // Request permission for next device
                if (permissionIntent != null) {
                    if (!devices.containsKey(device.getDeviceName())) {
                        devices.put(device.getDeviceName(), new UvcDev(device, false));
                        listener.onCameraCountChanged();
                        usbHandler.post(() -> {
                            Log.i(TAG, "UsbUvc requesting permission for " + device.getDeviceName());
                            usbManager.requestPermission(device, permissionIntent);
                        });
                    }
                } else {
                    Log.e(TAG, "UsbUvc handleAttach permissionIntent == null - is activity set?");
                }
            }
        }
    }

    private void handleRemove(UsbDevice device) {
        // Closing the device in use also clears usedCameraId, so plugging it back in does not
        // reopen it by itself.
        if (activeDevice != null && activeDevice.getDeviceName().equals(device.getDeviceName())) {
            cameraClose();
            // notify that the device in use was unplugged
            usbHandler.post(() -> listener.onActiveDeviceRemoved());
        }
        synchronized (devices){
            Log.i(TAG, "UsbUvc removed " + device.getDeviceName());
            // Removal shifts the index of every device added after this one.
            devices.remove(device.getDeviceName());
            listener.onCameraCountChanged();
        }
    }

    @Override
    public void resume() {
        Log.i(TAG, "UsbUvc resume");
        // The native side starts before a saved selection is reopened. A selected device without
        // permission waits for handleAttach instead.
        nativeStart();
        if (usedCameraId !=null){
            synchronized (devices){
                UvcDev dev = devices.get(usedCameraId);
                if (dev != null && dev.hasPermission) {
                    usbHandler.post(() -> cameraOpen(dev.device));
                }
            }
        }
    }

    @Override
    public void pause() {
        Log.i(TAG, "UsbUvc pause");
        // cameraClose clears usedCameraId for the open device. The selection is saved here and
        // restored after the close finishes so that resume can reopen it.
        String selectedCameraId = usedCameraId;
        usbHandler.post(this::cameraClose);
        //now we busy-wait for the disconnect to be processed (we can hardly wait for this async)
        while (activeDevice != null) Thread.yield();
        usedCameraId = selectedCameraId;
        // The native side stops only after the camera has been closed on the USB thread.
        nativeStop();
    }

    @Override
    public void destroy() {
        Log.i(TAG, "UsbUvc destroy");

        //remove renderer
        InputManager.getSurfaceView().getHolder().removeCallback(previewSurfaceCallback);

        //stop device polling
        usbHandler.removeCallbacks(updateDeviceList);

        //stop feeding the surface and make sure the right context can close the camera
        usbHandler.post(this::cameraClose);

        //now we busy-wait for the disconnect to be processed (we can hardly wait for this async)
        while (activeDevice != null) Thread.yield();

        //destroy handlers
        usbThread.quitSafely();

        //cleanup activity
        if (permissionIntent != null) {
            // The receiver and pending intent exist only if setActivity ran, which a non-null
            // permissionIntent shows.
            Context ctx = activity.get();
            if (ctx != null)
                ctx.unregisterReceiver(usbReceiver);
            permissionIntent = null;
        }
    }

    @Override
    public int getActiveCamera() {
        return activeCamera;
    }

    @Override
    public int getCameraCount() {
        synchronized (devices){
            return devices.size();
        }
    }

    @Override
    public void setCameraZoomLevel(float level) {

    }

    /**
     * Delivers a result at most once per request. The listener is cleared after use, so later
     * opens and failures notify nobody.
     */
    private void cameraNotifyCallback(String msg){
        if (cameraChangeListener == null)
            return;

        cameraChangeListener.onCameraChange(activeCamera, msg);
        cameraChangeListener = null;
    }

    @Override
    public void setActiveCamera(int index, InputManager.CameraChangeListener callback) {
        cameraChangeListener = callback;

        synchronized (devices) {
            String error = null;
            usedCameraId = null;
            // The index follows the order in which devices were added, so attaching a device does
            // not move the indices of those already known.
            Object[] keys = devices.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                if (i == index) {
                    usedCameraId = (String) keys[i];
                    break;
                }
            }

            // Example: with devices A and then B in the map, index 1 selects B. Index 2 finds no
            // key, leaves usedCameraId null and reports an invalid camera.
            if (usedCameraId == null)
                error = "Invalid camera requested";

            // Asking for the index already open falls through to the else branch with a null
            // error, so the callback gets a success result without reopening.
            if (index != activeCamera && error == null) {
                Log.i(TAG, "setActiveCamera() idx:" + index + " id:" + usedCameraId);
                listener.stopVideoSource();
                pendingCamera = index;
                UvcDev dev = devices.get(usedCameraId);
                // Without permission the open is deferred: handleAttach opens the device once a
                // grant arrives, if it still matches usedCameraId.
                if (dev.hasPermission) {
                    usbHandler.post(() -> cameraOpen(dev.device));
                }

            } else {
                Log.w(TAG, "setActiveCamera() idx:" + index + " failed:" + error);
                cameraNotifyCallback(error);
            }
        }
    }

    @Override
    public boolean isTorchActive() {
        return false;
    }

    @Override
    public boolean toggleTorch(boolean on) {
        //turning on is unsupported, off is ok
        return !on;
    }

    @Override
    public void reconfigureStream() {

    }


    // NATIVE CAMERA METHODS
    private native void nativeStart();
    /**
     * Open, close and surface changes are always invoked on the USB handler thread, while start
     * and stop come from resume and pause.
     */
    private native void nativeStop();
    private native void nativeOpenCamera(int fd);
    private native void nativeCloseCamera();
    private native void nativeSurfaceChanged(int width, int height);
}
