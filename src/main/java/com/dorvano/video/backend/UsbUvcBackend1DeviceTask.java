/*
 * Queues a device event from UsbUvcBackend$1 as a Runnable. The kind picks attach after
 * permission, attach from the receiver, or removal, and the device is passed on unchanged.
 */
package com.dorvano.video.backend;

import android.hardware.usb.UsbDevice;

/** Anonymous Runnable dispatch for UsbUvcBackend$1, kinds: 0, 1, or else. */
public final class UsbUvcBackend1DeviceTask implements Runnable {

    public final int kind;
    public final UsbUvcBackend$1 owner;
    public final UsbDevice device;

    public UsbUvcBackend1DeviceTask(UsbUvcBackend$1 owner, UsbDevice device, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        // Any kind other than 0 or 1 removes the device, so a wrong kind detaches it rather than
        // failing.
        switch (kind) {
            case 0:
                UsbUvcBackend$1.attachFromPermission(owner, device);
                return;
            case 1:
                UsbUvcBackend$1.attachFromReceiver(owner, device);
                return;
            default:
                UsbUvcBackend$1.removeFromReceiver(owner, device);
        }
    }
}
