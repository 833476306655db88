/*
 * Shuts down a CameraController's device when run, marking it inactive, closing the camera and
 * then releasing it, in that order.
 */
package com.epson.moverio.hardware.camera;

/**
 * This is CameraShutdownTask class.
 */
public class CameraShutdownTask implements Runnable {
    public final CameraController cameraController;

    /**
     * CameraShutdownTask constructor
     */
    public CameraShutdownTask(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        CameraController.getDevice(this.cameraController).setActive(false);
        CameraController.getDevice(this.cameraController).closeCamera();
        CameraController.getDevice(this.cameraController).releaseCamera();
    }
}
