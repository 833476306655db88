/*
 * Stand-in for the Evvivo SDK camera manager. The SDK never runs unlicensed, so no camera opens:
 * a position request is answered with an error, the flash stays off and zoom stays at 1x.
 */
package com.evvivo.camera;

import com.evvivo.common.EvvivoError;
import com.evvivo.common.camera.CameraSettings;

public class CameraManager {
    private CameraManagerListener listener;

    public void setListener(CameraManagerListener listener) {
        this.listener = listener;
    }

    public void setCameraPosition(CameraSettings.CameraPosition position) {
        if (listener != null) {
            listener.onError(new EvvivoError(EvvivoError.CAMERA_UNAVAILABLE, "Camera " + position + " not available"));
        }
    }

    public boolean isCameraFlashLightEnabled() {
        return false;
    }

    public void enableCameraFlashLight() {
    }

    public void disableCameraFlashLight() {
    }

    public float getMaxZoomLevel() {
        return 1.0f;
    }

    public void setZoomLevel(float level) {
    }
}
