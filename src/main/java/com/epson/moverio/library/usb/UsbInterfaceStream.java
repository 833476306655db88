/*
 * Base class for one streaming interface of a UsbDeviceHandle. init has the subclass create a
 * native stream from the device's native handle and this interface id. dispose passes a nonzero
 * handle to destroy and then zeroes it, so repeated calls are harmless. UsbDeviceHandle runs init
 * and then start5 on open and stop on close, and it calls dispose only when open fails.
 */
package com.epson.moverio.library.usb;

import java.util.ArrayList;

/**
 * Base class for Stream(Audio, Video, ...) of device.(MUST be instantiated as UvcVideoStream or UsbAudioStream)
 *
 */
public abstract class UsbInterfaceStream {
    public int interfaceId;
    public UsbDeviceHandle device;
    public long nativeHandle;

    /**
     * Gets stream type that this UsbInterfaceStream handles.
     *
     * @return Instance of {@link StreamType}.
     */
    public abstract StreamType getType();

    public UsbInterfaceStream(UsbDeviceHandle device, int interfaceId) {
        nativeHandle = 0;
        this.device = device;
        this.interfaceId = interfaceId;
    }

    public abstract void start5() throws UsbException;

    public abstract void stop();

    public final void init() throws UsbException {
        long[] handle = new long[1];
        create(handle, device.nativeHandle, interfaceId);
        nativeHandle = handle[0];
    }

    public abstract void create(long[] handle, long productHandle, int interfaceId) throws UsbException;

    public final void dispose() {
        if (nativeHandle != 0) {
            destroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    public abstract void destroy(long handle);

    public static class StreamList extends ArrayList<UsbInterfaceStream> {
        public StreamList(int capacity) {
            super(capacity);
        }
    }


}
