/*
 * Stand-in for an absent interface of the Epson Moverio SDK: camera state changes.
 */
package com.epson.moverio.hardware.camera;

public interface CaptureStateCallback {
    void onCameraOpened();
    void onCameraClosed();
    void onPreviewStarted();
    void onPreviewStopped();
    void onCaptureStarted();
    void onCaptureStopped();
    void onPictureCompleted();
}
