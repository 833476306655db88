package com.dorvano.client.video.backend;

/**
 * Events a backend reports to its owner, and its requests to start or stop the video source.
 */
public interface InputBackendListener {
    void onCameraOrientationChanged(int degrees);

    /** a camera has been added or removed. The actual camera count can be queried by calling
     * getCameraCount() */
    void onCameraCountChanged();
    /** the device used for capture has been removed */
    void onActiveDeviceRemoved();

    void onCameraPositionChanged(int rotation);

    /** request to start the video source */
    void startVideoSource();
    /** request to stop the video source */
    void stopVideoSource();

    boolean activityFlag(int flag);
}
