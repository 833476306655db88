/*
 * Manages UVC cameras attached over USB and passes an opened device's file descriptor to native
 * code. Devices are found by a scan that reposts itself every 2000 ms and by permission and detach
 * broadcasts. All handling is posted to the camera handler. A device enters an insertion-ordered
 * map, keyed by device name, only once permission is held, and permission is requested once per
 * name until the device is detached. setActiveCamera turns an index into a name and queues an
 * open; the open sets activeCamera from pendingCamera and reports to a one-shot callback. pause
 * and destroy post closeCamera and then wait until activeDevice is cleared.
 */
package com.dorvano.video.backend;

import app.packages.PlatformCompat;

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
import android.os.Build;
import android.util.Log;

import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputBackend;
import com.dorvano.video.InputManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UsbUvcBackend extends InputBackend {

    /**
     * Takes the descriptor of a UsbDeviceConnection; the connection stays owned here and is closed
     * in closeCamera.
     */
    private native void nativeOpenCamera( int fd );
    private native void nativeStop();
    private native void nativeStart();
    private native void nativeCloseCamera();

    private static final int USB_UVC_CLASS = 239; // UVC Class ID
    private static final int USB_UVC_SUBCLASS = 2;  // UVC SubClass ID

    /**
     * Wrapper around UsbDevice to tag permission attainment
     */
    public class UvcDev {
        UsbDevice device;
        boolean hasPermission;
        public UvcDev(UsbDevice dev) {
            // Asks the UsbManager when constructed, so usbManager must already be set by init.
            this(dev,usbManager.hasPermission(dev));
        }
        public UvcDev(UsbDevice dev, boolean has) {
            hasPermission = has;
            device = dev;
        }
    }

    private static final String LOGTAG = "UsbUvcBackend";

    private static final String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private static final String ACTION_USB_PERMISSION_BASE = "com.dorvano.USB_PERMISSION.";
    /**
     * The action string is suffixed with this instance's hash code, so each instance's receiver
     * matches the permission replies to its own PendingIntent.
     */
    private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();

    private UsbManager usbManager = null;
    /**
     * Insertion order gives the camera indices that setActiveCamera uses, so a newly attached
     * device takes the next index.
     */
    private final Map<String, UvcDev> devices = new LinkedHashMap<String, UvcDev>();
    /**
     * Names whose permission has already been requested; an entry is removed only on detach.
     */
    private final Set<String> permissionRequested = new HashSet<String>();
    private PendingIntent permissionIntent = null;
    /**
     * Volatile because pause and destroy poll it from the calling thread while the camera handler
     * clears it.
     */
    private volatile UsbDevice activeDevice = null;
    private UsbDeviceConnection activeDeviceConnection = null;

    @Override
    public void destroy() {
        Log.i( LOGTAG, "UsbUvc destroy" );
        // Stops the periodic scan first so that updateDeviceList cannot repost itself after
        // teardown.
        InputManager.cameraHandler().removeCallbacks(updateDeviceList);
        InputManager.cameraHandler().post(new Runnable() {
            public void run() {
                closeCamera();
            }
        });

        // Busy-waits until the posted closeCamera has run on the camera handler.
        while( activeDevice != null )
            Thread.yield();

        // A non-null permissionIntent marks that setActivity registered the receiver, so it is
        // unregistered only in that case.
        if( permissionIntent != null ) {
            final Context context = activity.get();
            if( context != null )
                context.unregisterReceiver(usbReceiver);
            permissionIntent = null;
        }
    }

    @Override
    public int getActiveCamera() { return activeCamera; }

    @Override
    public int getCameraCount() {
        synchronized(devices) {
            // Counts only devices in the map, which this backend adds only once permission is
            // held.
            return devices.size();
        }
    }

    @Override
    public void init() {
        // The target SDK is used only for the log line and stays 0 when no activity is available.
        int sdk = 0;
        final Activity current = activity.get();
        if( current != null ) {
            final ApplicationInfo appInfo = current.getApplication().getApplicationInfo();
            if( appInfo != null ) sdk = appInfo.targetSdkVersion;
        }
        Log.i( LOGTAG, "UsbUvc init (TargetSDK: " + sdk + ")" );
        // init needs an activity set beforehand, because the USB service is read from it.
        this.usbManager = (UsbManager) activity.get().getSystemService(Context.USB_SERVICE);
        InputManager.cameraHandler().post(updateDeviceList);
    }

    @Override
    public boolean isTorchActive() { return false; }

    @Override
    public void pause() {
        Log.i( LOGTAG, "UsbUvc pause" );
        // closeCamera clears usedCameraId when the closed device is the selected one, so the id is
        // saved here and restored afterwards, letting resume reopen the same camera.
        final String resumeCameraId = usedCameraId;

        // Destroy UVC camera resources
        InputManager.cameraHandler().post(new Runnable() {
            public void run() {
                closeCamera();
            }
        });

        while( activeDevice != null )
            Thread.yield();

        usedCameraId = resumeCameraId;

        nativeStop();
    }

    @Override
    public void reconfigureStream() {
    }

    @Override
    public void resume() {
        Log.i( LOGTAG, "UsbUvc resume" );
        nativeStart();

        // If we were already using a camera, reopen it
        if( this.usedCameraId != null ) {
            synchronized (devices) {
                UvcDev dev = devices.get(usedCameraId);
                if( dev != null && dev.hasPermission ) {
                    InputManager.cameraHandler().post(() -> openResumed(dev));
                }
            }
        }
    }

    private String usedCameraId = null;
    /**
     * -1 means no camera is open; pendingCamera holds the index waiting to be opened.
     */
    private int activeCamera = -1;
    private int pendingCamera = -1;
    /**
     * One-shot listener, cleared after its first notification.
     */
    private CameraSelectionCallback cameraChangeListener = null;

    @Override
    public void setActiveCamera(int idx, CameraSelectionCallback callback) {
        this.cameraChangeListener = callback;
        String err = null;
        synchronized(devices) {
            usedCameraId = null;
            // Indices follow the order in which devices were added, so attaching a device does not
            // move the indices of those already known.
            Object[] camIds = devices.keySet().toArray();
            // Walks the ordered keys to the requested position; for example, with devices A then
            // B, idx 1 picks B, while idx 2 or a negative idx leaves usedCameraId null.
            for( int c = 0; c < camIds.length; c++ ) {
                if( c == idx ) {
                    usedCameraId = (String) camIds[c];
                    break;
                }
            }
            if( usedCameraId == null ) {
                err = "Invalid camera requested";
            }
            // Re-selecting the active index or choosing an invalid one reports at once without
            // reopening; for the active index the message is null.
            if( idx == activeCamera || err != null ) {
                Log.w(LOGTAG, "setActiveCamera() idx:" + idx + " failed:" + err);
                cameraNotifyCallback(err);
            }
            else {
                Log.i( LOGTAG, "setActiveCamera() idx:"+ idx + " id:" + usedCameraId );
                // The current video source stops before the open is queued; the open itself runs
                // later on the camera handler.
                stopVideoSource();
                pendingCamera = idx;
                UvcDev dev = devices.get( usedCameraId );
                if( dev.hasPermission ) {
                    InputManager.cameraHandler().post( () -> openRequested(dev) );
                }
            }
        }
    }

    @Override
    public Activity setActivity(Activity activity) {
        final Activity old = super.setActivity(activity);
        if (old == activity) return old;
        if (old != null) old.unregisterReceiver(this.usbReceiver);
        // setPackage limits the broadcast to this app, and FLAG_MUTABLE on API 31 and above lets
        // the system add the device and grant extras to the intent.
        this.permissionIntent = PendingIntent.getBroadcast(activity, 0, new Intent(this.ACTION_USB_PERMISSION).setPackage(activity.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // On API 33 and above, registration goes through PlatformCompat instead of calling
        // registerReceiver directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            PlatformCompat.registerExportedReceiver(activity, this.usbReceiver, filter);
        else
            activity.registerReceiver(this.usbReceiver, filter);
        Log.i(LOGTAG, "UsbUvc broadcast registered");
        return old;
    }

    @Override
    public void setCameraZoomLevel(float minFOV) {
        setDigitalZoomLevel( minFOV );
    }

    @Override
    public boolean toggleTorch(boolean enable) {
        // No torch exists: enabling returns false and disabling returns true.
        return !enable;
    }

    private void cameraNotifyCallback( String callback_message ) {
        if (this.cameraChangeListener != null) {
            // Reports the current activeCamera, which is -1 after a failed open because
            // closeCamera resets it, then drops the listener so later opens stay silent.
            this.cameraChangeListener.onCameraEvent(activeCamera, callback_message);
            this.cameraChangeListener = null;
        }
    }

    private void openAttached( UsbDevice device ) {
        cameraOpen( device );
    }

    private void openPermitted(UsbDevice device) {
        cameraOpen( device );
    }

    private void openRequested( UvcDev dev ) {
        cameraOpen( dev.device );
    }

    private void openResumed( UvcDev dev ) {
        cameraOpen( dev.device );
    }

    private void cameraOpen( UsbDevice device ) {
        int fd = -1;
        // Any device already open is closed first, so at most one connection is held.
        if( activeDevice != null ) closeCamera();

        Log.i( LOGTAG, "UsbUvc opening " + device.getDeviceName() );
        // activeDevice is set before the connection attempt, so the closeCamera call on failure
        // clears it and ends any wait in pause or destroy.
        activeDevice = device;
        activeDeviceConnection = usbManager.openDevice(device);
        if (activeDeviceConnection == null) {
            Log.e(LOGTAG, "UsbUvc error connecting to " + device.getDeviceName());
            cameraNotifyCallback("Failed connecting to USB camera");
            closeCamera();
            return;
        } else {
            fd = activeDeviceConnection.getFileDescriptor();
            Log.i( LOGTAG, "UsbUvc opened native fd:" + fd );
            nativeOpenCamera(fd); }

        // pendingCamera becomes the active index only after the native side has received the
        // descriptor.
        activeCamera = pendingCamera;
        startVideoSource();
        cameraNotifyCallback( null );
    }

    // to gracefully close USB resources
    private void closeCamera() {
        // Video and the native camera are stopped before the connection that owns the descriptor
        // is closed.
        stopVideoSource();
        nativeCloseCamera();

        if( activeDeviceConnection != null ) {
            activeDeviceConnection.close();
            activeDeviceConnection = null;
        }

        if( activeDevice != null ) {
            // The selected id is forgotten when the device being closed is the selected one.
            if( usedCameraId != null && usedCameraId.equals(activeDevice.getDeviceName()) )
                usedCameraId = null;
            Log.i( LOGTAG, "UsbUvc closed " + activeDevice.getDeviceName() );
            activeDevice = null;
            activeCamera = -1;
        }
    }

    private void requestPermission( UsbDevice dev ) {
        Log.i( LOGTAG, "UsbUvc requesting permission for " + dev.getDeviceName() );
        usbManager.requestPermission(dev, permissionIntent);
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final String action = intent.getAction();
            // Only a granted reply that carries a device leads to an attach; after a denial the
            // name stays in permissionRequested, so no new request is made until the device is
            // detached.
            if( ACTION_USB_PERMISSION.equals(action) ) {
                final UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                final boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if( granted && dev != null ) {
                    InputManager.cameraHandler().post(() -> attachPermitted(dev));
                }
            }
            else if( ACTION_USB_DEVICE_ATTACHED.equals(action) ) {
                final UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if( dev != null ) {
                    InputManager.cameraHandler().post(() -> attachArrived(dev));
                }
            }
            else if( UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) ) {
                final UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if( dev != null ) {
                    InputManager.cameraHandler().post(() -> detachDevice(dev));
                }
            }
        }

        private void attachArrived( UsbDevice dev ) {
            handleAttach( dev );
        }

        private void attachPermitted( UsbDevice dev ) {
            handleAttach( dev );
        }

        private void detachDevice( UsbDevice dev ) {
            handleRemove( dev );
        }
    };

    /**
     * Runs handleAttach directly on the caller's thread rather than posting it to the camera
     * handler.
     */
    public static void attachFromScan(UsbUvcBackend backend, UsbDevice dev) {
        backend.handleAttach(dev);
    }

    private void handleAttach(UsbDevice dev) {
        // Devices reporting the Iristick manufacturer name are not handled by this backend
        String usbVendor = dev.getManufacturerName();
        if( usbVendor != null && usbVendor.equals("Iristick") ) return;

        synchronized( devices ) {
            // Only devices that already have permission enter the map; the others go down the
            // request path below.
            if( usbManager.hasPermission(dev) ) {
                UvcDev dev2 = devices.get(dev.getDeviceName());
                if (dev2 == null) {
                    Log.i(LOGTAG, "UsbUvc attached " + dev.getDeviceName());
                    devices.put(dev.getDeviceName(), new UvcDev(dev, true));
                    // If the newly added device is the selected camera, it is reopened
                    // automatically.
                    if (usedCameraId != null && usedCameraId.equals(dev.getDeviceName())) {
                        InputManager.cameraHandler().post(() -> openAttached(dev));
                    }
                    InputBackend.onCameraCountChanged();
                }
                else if( !dev2.hasPermission ) {
                    dev2.hasPermission = true;
                    if (usedCameraId != null && usedCameraId.equals(dev.getDeviceName())) {
                        InputManager.cameraHandler().post(() -> openPermitted(dev));
                    }
                }
            }
            else {
                if( permissionIntent != null ) {
                    // Set.add returns false for a name already present, so each device is asked
                    // for permission at most once.
                    if( permissionRequested.add(dev.getDeviceName()) )
                        InputManager.cameraHandler().post(() -> requestPermission(dev));
                }
                else {
                    Log.e(LOGTAG, "UsbUvc handleAttach permissionIntent == null - is activity set?");
                }
            }
        }
    }

    private void handleRemove( UsbDevice dev )
    {
        // The active device is closed before the removal is announced, and the announcement is
        // posted so it runs after the close.
        if( activeDevice != null && activeDevice.getDeviceName().equals(dev.getDeviceName()) ) {
            closeCamera();
            InputManager.cameraHandler().post( () -> InputBackend.onActiveDeviceRemoved() );
        }

        synchronized ( devices ) {
            Log.i( LOGTAG, "UsbUvc removed " + dev.getDeviceName() );
            devices.remove(dev.getDeviceName());
            // Clearing the request marker lets a device that is plugged in again ask for
            // permission again.
            permissionRequested.remove(dev.getDeviceName());
            InputBackend.onCameraCountChanged();
        }
    }

    private final Runnable updateDeviceList = new Runnable() {
        public void run() {
            synchronized( devices ) {
                Collection<UsbDevice> deviceList = usbManager.getDeviceList().values();
                for( UsbDevice dev : deviceList ) {
                    // Takes devices matching the UVC class and subclass that are neither known nor
                    // already awaiting permission.
                    if(    dev.getDeviceClass() == USB_UVC_CLASS
                        && dev.getDeviceSubclass() == USB_UVC_SUBCLASS
                        && !devices.containsKey(dev.getDeviceName())
                        && !permissionRequested.contains(dev.getDeviceName()) ) {
                        // A device still lacking permission stays out of the map; its permission
                        // is requested once until it is detached.
                        InputManager.cameraHandler().post( () -> handleAttach(dev) );
                    }
                }
                // Reposts itself every 2000 ms; only the removeCallbacks call in destroy stops the
                // cycle.
                InputManager.cameraHandler().postDelayed(this,2000);
            }
        }
    };
}
