/*
 * Wraps one UsbDevice for UsbDeviceManager. The constructor turns the device's interfaces into
 * UvcVideoStream or UsbAudioStream entries. open gets a connection and a native device handle,
 * runs init then start5 on each stream, and registers the handle in the manager's openDevices.
 * close stops the streams and undoes those steps, and an open that fails at any point cleans up
 * and rethrows. Handles compare equal by device name, which is how scans and the manager's lists
 * match them.
 */
package com.epson.moverio.library.usb;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;

/**
 * Handle to control USB device connected to Moverio.
 * @exclude
 *
 */
public final class UsbDeviceHandle {
    public UsbDevice device;
    public long nativeHandle;
    public UsbDeviceConnection connection;
    public UsbInterfaceStream.StreamList interfaces;
    public UsbDeviceManager manager;
    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }


    /**
     * Initialize instance for UsbDevice.
     *
     * @param manager An instance of UsbDeviceManager.
     * @param device  UsbDevice that is connected to Moverio.
     */
    public UsbDeviceHandle(UsbDeviceManager manager, UsbDevice device) {
        interfaces = new UsbInterfaceStream.StreamList(2);
        nativeHandle = 0;
        this.manager = manager;
        this.device = device;
        int lastId = -1;

        // A device that reports no interfaces but a nonzero class gets a single video stream. Its
        // id is -1 until open asks the native layer for the real id.
        if (device.getInterfaceCount() == 0 && device.getDeviceClass() != 0) {
            interfaces.add(new UvcVideoStream(this, -1));
        } else {
            for (int i = 0; i < device.getInterfaceCount(); ++i) {
                UsbInterface ui = device.getInterface(i);
                int currentId = ui.getId();
                // Alternate settings of one interface are listed consecutively under the same id.
                // Only a change from the previous id is considered, so each run adds at most one
                // stream.
                if (currentId != lastId) {
                    switch (ui.getInterfaceClass()) {
                        case UsbConstants.USB_CLASS_VIDEO:/*VIDEO*/
                            // A stream is added only when its type is absent from
                            // manager.supportedTypes and the interface subclass is 1. For example,
                            // when the manager added AUDIO, audio interfaces are skipped.
                            if (!manager.supportedTypes.contains(StreamType.VIDEO)
                                    && ui.getInterfaceSubclass() == 1)
                                interfaces.add(new UvcVideoStream(this, currentId));
                            break;
                        case UsbConstants.USB_CLASS_AUDIO:/*AUDIO*/
                            if (!manager.supportedTypes.contains(StreamType.AUDIO)
                                    && ui.getInterfaceSubclass() == 1)
                                interfaces.add(new UsbAudioStream(this, currentId));
                            break;
                    }
                }

                lastId = currentId;
            }
        }
    }

    /**
     * Open device.
     *
     * @throws UsbException
     */
    @SuppressLint("Assert")
    public void open() throws UsbException {
        connection = manager.usbManager.openDevice(device);
        if (connection == null) {
            throw new UsbException(UsbErrorCode.FAILED_OPEN_DEVICE);
        }
        try {
            long[] handle = new long[1];
            UsbJNI.a(UsbJNI.n100(handle, connection.getFileDescriptor()));
            nativeHandle = handle[0];

            // This resolves the -1 id set in the constructor. The native layer writes the id into
            // the one-element array.
            if (interfaces.size() == 1 && interfaces.get(0).interfaceId == -1) {
                int[] interfaceId = new int[1];
                UsbJNI.a(nativeHandle, interfaceId);
                interfaces.get(0).interfaceId = interfaceId[0];
            }

            // init reads device.nativeHandle, so it must run after that handle is stored above,
            // and before start5.
            for (UsbInterfaceStream i : interfaces) {
                i.init();
                i.start5();
            }
            manager.openDevices.add(this);
            manager.nativeInitialized = true;
        } catch (Throwable throwable) {
            try {
                connection.close();
                connection = null;
                for (UsbInterfaceStream i : interfaces) {
                    i.dispose();
                }
                if (nativeHandle != 0) {
                    UsbJNI.a(nativeHandle);
                    nativeHandle = 0;
                }
            } catch (Exception ex) {
                if (!assertionsOff) {
                    UsbFormatUtils.logError("error", ex);
                }
            }
            throw throwable;
        }
    }

    /**
     * Close device.
     */
    public void close() {
        // When connection is null this does nothing, so closing twice or closing a handle that
        // never opened is harmless. Streams are stopped before the connection they use is closed.
        if (connection != null) {
            for (UsbInterfaceStream i : interfaces) {
                i.stop();
            }

            manager.openDevices.remove(this);
            connection.close();
            connection = null;

            if (nativeHandle != 0) {
                UsbJNI.a(nativeHandle);
                nativeHandle = 0;
            }
        }
    }

    /**
     * Return true if we have permission to access the device, or false otherwise.
     *
     * @return true if we have permission to access the device, or false otherwise.
     */
    public boolean hasPermission() {
        return manager.usbManager.hasPermission(device);
    }

    /**
     * Gets product id of currently opened device. The id is not cached.
     *
     * @return the product id.
     */
    public int getProductId() {
        // Before open, or after close, the id comes from the Android descriptor. While the device
        // is open it is queried through the native handle.
        return nativeHandle == 0 ? device.getProductId() : UsbJNI.c(nativeHandle);
    }

    /**
     * Gets vendor id of currently opened device. The id is not cached.
     *
     * @return the vendor id.
     */
    public int getVendorId() {
        return nativeHandle == 0 ? device.getVendorId() : UsbJNI.b(nativeHandle);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both use only the device name. This lets scanDevices and the
        // manager's list remove calls match handles created at different times.
        return device.getDeviceName().equals(((UsbDeviceHandle) obj).device.getDeviceName());
    }

    @Override
    public int hashCode() {
        return device.getDeviceName().hashCode();
    }

    public static class DeviceList extends ArrayList<UsbDeviceHandle> {
        public DeviceList(int capacity) {
            super(capacity);
        }

        /**
         * Each device appears at most once, in its original order, if any of its streams has the
         * given type.
         */
        public DeviceList filterByStreamType(StreamType streamType) {
            DeviceList ret = new DeviceList(this.size());
            for (UsbDeviceHandle usbDeviceHandle : this) {
                for (UsbInterfaceStream usbInterfaceStream : usbDeviceHandle.interfaces) {
                    if (usbInterfaceStream.getType() == streamType) {
                        ret.add(usbDeviceHandle);
                        break;
                    }
                }
            }

            return ret;
        }
    }
}
