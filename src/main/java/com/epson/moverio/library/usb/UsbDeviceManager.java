/*
 * Tracks attached USB devices and opens the one to use. scanDevices reconciles the handles it
 * already has with the system device list. open waits for a device if a timeout is given, then
 * picks one by vendor and product id. If permission is missing, it requests it through a
 * PendingIntent broadcast and waits on permissionLock until PermissionReceiver signals, then polls
 * until the permission shows. The device is opened under lock, and close uses the same lock to
 * shut every open device and the native layer.
 */
package com.epson.moverio.library.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.epson.moverio.library.UsbSearchOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Class to get USB Devices.
 */
public final class UsbDeviceManager {
    /**
     * Stream types listed here are excluded when UsbDeviceHandle builds its stream list.
     */
    public HashSet<StreamType> supportedTypes;
    public static UsbDeviceManager instance;
    public Object lock;
    /**
     * This is set by a successful UsbDeviceHandle.open. close uses it to call UsbJNI.n000 at most
     * once per initialization.
     */
    public boolean nativeInitialized;
    public Context context;
    public UsbDeviceHandle.DeviceList devices;
    public UsbDeviceHandle.DeviceList openDevices;
    public UsbManager usbManager;

    /**
     * PermissionReceiver sets permissionGranted and notifies on this monitor. open waits on it
     * while the flag is false.
     */
    public Object permissionLock;
    public boolean permissionGranted;

    public interface SearchOptions {
    }

    public UsbDeviceManager(Context context, UsbManager usbManager, boolean checkAudioSupported) {
        this.supportedTypes = new HashSet();
        this.lock = new Object();
        this.devices = new UsbDeviceHandle.DeviceList(2);
        this.openDevices = new UsbDeviceHandle.DeviceList(2);

        this.permissionLock = new Object();
        this.permissionGranted = false;
        this.nativeInitialized = false;
        this.context = context;
        this.usbManager = usbManager;
        // The result of UsbJNI.n204 is stored in the static UsbFormatUtils.cachedResult, where
        // null means not yet queried. The native query therefore runs at most once across
        // instances.
        if (!checkAudioSupported) {
            if (UsbFormatUtils.cachedResult == null) {
                UsbFormatUtils.cachedResult = UsbJNI.n204();
            }

            if (UsbFormatUtils.cachedResult) {
                this.supportedTypes.add(StreamType.AUDIO);
            }
        }

        this.scanDevices();
    }

    /**
     * openDevices is copied first because each d.close() removes itself from that list. Iterating
     * the list directly while that happens would fail.
     */
    public void close() {
        synchronized (this.lock) {
            if (!this.openDevices.isEmpty()) {
                ArrayList<UsbDeviceHandle> dd = new ArrayList<UsbDeviceHandle>(this.openDevices.size());
                dd.addAll(this.openDevices);
                for (UsbDeviceHandle d : dd) {
                    d.close();
                }
            }

            if (this.nativeInitialized) {
                this.nativeInitialized = false;
                UsbJNI.n000();
            }
        }

        instance = null;
    }

    /**
     * This does not modify this.devices. Known handles whose device is still attached are kept,
     * along with their open state. Handles whose device has gone are closed, and new devices get
     * fresh handles. For example, with known devices {A, B} and attached devices {B, C}, A is
     * closed and the result is [B, C-new]. The outer loop runs once.
     */
    public UsbDeviceHandle.DeviceList scanDevices() {
        UsbDeviceHandle.DeviceList ret = new UsbDeviceHandle.DeviceList(3);
        ArrayList<UsbDeviceHandle> exists = new ArrayList(3);
        HashMap<String, UsbDevice> currentList = this.usbManager.getDeviceList();
        Iterator<String> it = currentList.keySet().iterator();

        while (true) {
            UsbDeviceHandle handle;
            // Keep known handles and drop their devices from the new list.
            while (it.hasNext()) {
                String name = it.next();
                Iterator<UsbDeviceHandle> it2 = this.devices.iterator();

                while (it2.hasNext()) {
                    handle = (UsbDeviceHandle) it2.next();
                    if (handle.device.getDeviceName().equals(name)) {
                        // Matched names are removed from currentList so that only devices with no
                        // existing handle remain for the last loop.
                        it.remove();
                        exists.add(handle);
                        break;
                    }
                }
            }

            Iterator it3 = this.devices.iterator();

            while (it3.hasNext()) {
                handle = (UsbDeviceHandle) it3.next();
                if (exists.contains(handle)) {
                    ret.add(handle);
                } else {
                    handle.close();
                }
            }

            it3 = currentList.values().iterator();

            while (it3.hasNext()) {
                UsbDevice device = (UsbDevice) it3.next();
                ret.add(new UsbDeviceHandle(this, device));
            }

            return ret;
        }
    }

    @Override
    public void finalize() {
        this.close();
    }


    /**
     * options must be non-null and a UsbSearchOptions. With a positive timeout the method rescans
     * every 100 ms until a device appears. For example, 1000 ms allows about ten rescans, and an
     * interrupt stops the wait early.
     */
    public UsbDeviceHandle open(ContextWrapper context, long timeout, SearchOptions options) throws UsbException {
        if (options == null) {
            throw new IllegalArgumentException();
        } else {
            UsbDeviceHandle.DeviceList devices = this.scanDevices();
            if (timeout > 0) {
                long start = System.currentTimeMillis();

                while (devices.isEmpty()) {
                    if (System.currentTimeMillis() - start >= timeout) {
                        break;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }

                    devices = this.scanDevices();
                }
            }

            // The stored list is replaced even when empty, so handles dropped by the scan are
            // forgotten.
            this.devices = devices;
            if (devices.isEmpty()) {
                throw new UsbException(UsbErrorCode.NO_DEVICE_FOUND);
            } else {
                UsbSearchOptions o = (UsbSearchOptions) options;
                UsbDeviceHandle dev = null;
                // Matching runs only when at least one device has a video stream. It then takes
                // the first device with either id pair, whether or not that device itself has
                // video.
                boolean isVideo = !devices.filterByStreamType(StreamType.VIDEO).isEmpty();
                if (isVideo) {
                    Iterator it = devices.iterator();

                    // Pick the first device with one of the supported vendor/product ids.
                    while (it.hasNext()) {
                        UsbDeviceHandle candidate = (UsbDeviceHandle) it.next();
                        if ((candidate.getVendorId() == 7119 && candidate.getProductId() == 11436)
                                || (candidate.getVendorId() == 1208 && candidate.getProductId() == 3844)) {
                            dev = candidate;
                            break;
                        }
                    }
                }

                // When nothing matches, the exception carries UsbJNI.b if UsbJNI.n014() returns
                // true, and NO_DEVICE_SELECTED otherwise.
                if (dev == null) {
                    if (UsbJNI.n014()) {
                        throw new UsbException(UsbJNI.b);
                    } else {
                        throw new UsbException(UsbErrorCode.NO_DEVICE_SELECTED);
                    }
                } else {
                    UsbDeviceHandle finalDev = dev;
                    if (!dev.hasPermission()) {
                        this.permissionGranted = false;
                        PermissionReceiver usbPermissionReceiver = new PermissionReceiver(this);
                        context.registerReceiver(usbPermissionReceiver, new IntentFilter("infinitegra.usb.USB_PERMISSION"));
                        // The intent is limited to this app's package. It is mutable so that the
                        // system can add the permission result to it when it sends the broadcast.
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("infinitegra.usb.USB_PERMISSION").setPackage(this.context.getPackageName()), PendingIntent.FLAG_MUTABLE);
                        dev.manager.usbManager.requestPermission(finalDev.device, permissionIntent);
                        synchronized (this.permissionLock) {
                            while (!this.permissionGranted) {
                                try {
                                    this.permissionLock.wait();
                                } catch (InterruptedException e) {
                                    context.unregisterReceiver(usbPermissionReceiver);
                                    throw new UsbException(UsbErrorCode.INTERRUPTED);
                                }
                            }
                        }

                        try {
                            // After the wakeup the code polls hasPermission up to 20 times at 100
                            // ms, about 2 seconds in all. The receiver is unregistered whether or
                            // not the wait ends in an exception.
                            byte count = 0;

                            // The permission may become visible a little after the broadcast.
                            waitForPermission:
                            while (true) {

                                while (true) {
                                    if (count >= 20 || finalDev.hasPermission()) {
                                        break waitForPermission;
                                    }

                                    try {
                                        Thread.sleep(100L);
                                        ++count;
                                    } catch (InterruptedException e) {
                                        throw new UsbException(UsbErrorCode.INTERRUPTED);
                                    }
                                }
                            }
                        } finally {
                            context.unregisterReceiver(usbPermissionReceiver);
                        }

                        if (!finalDev.hasPermission()) {
                            throw new UsbException(UsbErrorCode.FAILED_OPEN_DEVICE);
                        }
                    }

                    // Opening under lock keeps close from shutting devices or the native layer
                    // while this device is half opened.
                    synchronized (this.lock) {
                        finalDev.open();
                        return finalDev;
                    }
                }
            }
        }
    }
}
