/*
 * Stand-in for the Evvivo SDK camera listener.
 */
package com.evvivo.camera;

import com.evvivo.common.EvvivoError;

public interface CameraManagerListener {
    void onCameraOpen();
    void onCameraReleased();
    void onError(EvvivoError error);
}
