/*
 * Stand-in for the Epson Moverio USB library's recorder (it muxes the headset's camera stream to a
 * file): only the members the vendored classes call. No headset streams here, so it never
 * records and takes no frame.
 */
package com.epson.moverio.library.usb;

public class UsbRecorder implements ConnectionState {
    public boolean recording = false;

    public boolean writeVideoFrame(byte[] data, int length) {
        return recording;
    }

    public void signalVideoFrame() {
    }
}
