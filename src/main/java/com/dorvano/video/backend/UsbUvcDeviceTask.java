/*
 * Defers opening a camera for one UvcDev of a UsbUvcBackend. The kind decides whether the open
 * follows a resume or an explicit request.
 */
package com.dorvano.video.backend;

/** Anonymous Runnable dispatch for UsbUvcBackend UVC-device path, kinds: 0 or else. */
public final class UsbUvcDeviceTask implements Runnable {

    public final int kind;
    public final UsbUvcBackend backend;
    public final UsbUvcBackend.UvcDev device;

    public UsbUvcDeviceTask(UsbUvcBackend backend, UsbUvcBackend.UvcDev device, int kind) {
        this.kind = kind;
        this.backend = backend;
        this.device = device;
    }

    @Override
    public void run() {
        // Only kind 0 means resume, and every other value takes the requested-open path.
        switch (kind) {
            case 0:
                UsbUvcBackend.openResumedCamera(backend, device);
                return;
            default:
                UsbUvcBackend.openRequestedCamera(backend, device);
        }
    }
}
