/*
 * Carries a UsbUvcBackend, one UsbDevice and a kind into a Runnable, so the permission request or
 * camera opening for that device runs later on another thread or handler.
 */
package com.dorvano.video.backend;

import android.hardware.usb.UsbDevice;

/** Anonymous Runnable dispatch for UsbUvcBackend, kinds: 0, 1, or else. */
public final class UsbDeviceTask implements Runnable {

    public final int kind;
    public final UsbUvcBackend backend;
    public final UsbDevice device;

    public UsbDeviceTask(UsbUvcBackend backend, UsbDevice device, int kind) {
        this.kind = kind;
        this.backend = backend;
        this.device = device;
    }

    @Override
    public void run() {
        // Kinds other than 0 and 1 request USB permission rather than open the camera.
        switch (kind) {
            case 0:
                UsbUvcBackend.openPermittedCamera(backend, device);
                return;
            case 1:
                UsbUvcBackend.openAttachedCamera(backend, device);
                return;
            default:
                UsbUvcBackend.requestUsbPermission(backend, device);
        }
    }
}
