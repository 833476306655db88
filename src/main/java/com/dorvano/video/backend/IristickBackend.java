/*
 * Disabled backend: it reports no cameras and no active camera, ignores lifecycle, torch and zoom
 * calls, and newARInstance always throws.
 */
package com.dorvano.video.backend;

import android.app.Application;

import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputBackend;

/*
 * Stub for Iristick backend that is disabled.
 */
public class IristickBackend extends InputBackend {
    public static InputBackend newARInstance() {
        throw new RuntimeException("Iristick is disabled");
    }

    public static void sdkInit(Application application) {}

    public void init() {}

    public void destroy() {}

    public void pause() {}

    public void resume() {}

    public void setCameraOffsetY(float offs) {}

    public int getCameraCount() { return 0; }

    public int getActiveCamera() { return -1; }

    /**
     * Answers at once with camera -1 and an error message, so callers never wait; the listener
     * must not be null.
     */
    public void setActiveCamera(int index, CameraSelectionCallback listener) { listener.onCameraEvent(-1, "Iristick is inactive"); }

    public boolean toggleTorch(boolean on) { return false; }

    public boolean isTorchActive() { return false; }

    public void setCameraZoomLevel(float level) {}

    public void reconfigureStream() {}
}
