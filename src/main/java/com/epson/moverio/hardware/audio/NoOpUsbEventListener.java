/*
 * A USB attach/detach callback that ignores both events and does not keep the manager it is given.
 */
package com.epson.moverio.hardware.audio;

import com.epson.moverio.hardware.usb.UsbDeviceStateCallback;

public class NoOpUsbEventListener implements UsbDeviceStateCallback {
    public NoOpUsbEventListener(AudioDeviceManager ref) {
    }

    @Override
    public void onUsbAttached() {

    }

    @Override
    public void onUsbDetached() {

    }
}
