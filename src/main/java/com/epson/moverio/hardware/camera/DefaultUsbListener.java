/*
 * UsbDeviceStateCallback whose constructor ignores its controller and whose attach and detach
 * handlers do nothing.
 */
package com.epson.moverio.hardware.camera;

import com.epson.moverio.hardware.usb.UsbDeviceStateCallback;

public class DefaultUsbListener implements UsbDeviceStateCallback {
    public DefaultUsbListener(CameraController cameraManager) {
    }

    @Override
    public void onUsbAttached() {
    }

    @Override
    public void onUsbDetached() {
    }
}
