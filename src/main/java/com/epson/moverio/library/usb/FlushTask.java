/*
 * UsbTask subclass built from a UvcVideoStream, exposing run as its entry point.
 */
package com.epson.moverio.library.usb;

public class FlushTask extends UsbTask {
    public FlushTask(UvcVideoStream uvcPlayer) {
    }
    
    @Override
    public void run() {
    }
}
