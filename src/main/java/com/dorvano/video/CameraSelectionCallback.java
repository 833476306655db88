/*
 * Receives camera events as an integer code plus camera identifier; InputBackend.setActiveCamera
 * takes one.
 */
package com.dorvano.video;

public interface CameraSelectionCallback {
    void onCameraEvent(int event, String cameraIdentifier);
}
