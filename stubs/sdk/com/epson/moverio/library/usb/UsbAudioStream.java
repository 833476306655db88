/*
 * Stand-in for the Epson Moverio USB library's audio stream: without the native driver the stream
 * can't be created, so opening a device with an audio interface fails with NO_DEVICE_FOUND.
 */
package com.epson.moverio.library.usb;

public class UsbAudioStream extends UsbInterfaceStream {
    public UsbAudioStream(UsbDeviceHandle device, int interfaceId) {
        super(device, interfaceId);
    }

    @Override
    public StreamType getType() {
        return StreamType.AUDIO;
    }

    @Override
    public void create(long[] handle, long productHandle, int interfaceId) throws UsbException {
        UsbJNI.a(UsbJNI.NO_DEVICE);
    }

    @Override
    public void start5() throws UsbException {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy(long handle) {
    }
}
