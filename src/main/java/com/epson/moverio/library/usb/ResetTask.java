/*
 * UsbTask subclass built from a UvcVideoStream, exposing run as its entry point.
 */
package com.epson.moverio.library.usb;

public class ResetTask extends UsbTask {
    
    public ResetTask(UvcVideoStream uvcPlayer) {
    }
    
    @Override
    public void run() {
    }
}
