/*
 * Routes both USB attach and detach events to HeadsetManager.updateDeviceState, so either change
 * triggers the same refresh.
 */
package com.epson.moverio.system;

import com.epson.moverio.hardware.usb.UsbDeviceStateCallback;

public class HeadsetUsbAttachListener implements UsbDeviceStateCallback {
    @Override
    public void onUsbAttached() {
        HeadsetManager.updateDeviceState();
    }
    @Override
    public void onUsbDetached() {
        HeadsetManager.updateDeviceState();
    }
}
