/*
 * Packs a target object, a kind and one argument into a Runnable so that a later thread can make
 * one static backend call. run casts target and arg to the types that this kind expects.
 */
package com.dorvano.video.backend;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.usb.UsbDevice;

/** Anonymous Runnable dispatch for three backends, each with one argument, kinds: 0, 1, or else. */
public final class BackendSessionTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object arg;

    public BackendSessionTask(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        // Any kind other than 0 or 1, negative ones included, restarts a Camera2OESBackend
        // session. A target or arg of the wrong type throws ClassCastException here.
        switch (kind) {
            case 0:
                UsbUvcBackend.attachFromScan((UsbUvcBackend) target, (UsbDevice) arg);
                return;
            case 1:
                Camera2FBBackend.startCaptureSessionFor((Camera2FBBackend) target, (CameraCaptureSession) arg);
                return;
            default:
                Camera2OESBackend.restartCaptureSessionWith((Camera2OESBackend) target, (CameraCaptureSession) arg);
        }
    }
}
