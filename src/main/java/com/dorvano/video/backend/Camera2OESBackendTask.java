/*
 * Wraps one Camera2OESBackend and a fixed kind in a Runnable, so the backend can queue its camera
 * steps onto another thread or handler. Each run makes exactly one static call and returns.
 */
package com.dorvano.video.backend;

/**
 * Anonymous Runnable dispatch for Camera2OESBackend, kinds:
 * <ul>
 *   <li>0 — {@code prepareCameraRendering()}
 *   <li>1 — {@code openCameraDevice()}
 *   <li>2 — {@code setupCameraRendering()}
 *   <li>3 — {@code closeCamera()}
 *   <li>4 — {@code requestCameraOpen()}
 *   <li>5 — {@code restartZoomCaptureSession()}
 *   <li>else — {@code restartCaptureSession()}
 * </ul>
 */
public final class Camera2OESBackendTask implements Runnable {

    /**
     * Set once at construction. Values outside 0 to 5, negative ones included, fall through to
     * restartCaptureSession.
     */
    public final int kind;
    /**
     * The backend that every call acts on. It is passed to the called method as is, so a null is
     * not caught here.
     */
    public final Camera2OESBackend backend;

    public Camera2OESBackendTask(Camera2OESBackend backend, int kind) {
        this.kind = kind;
        this.backend = backend;
    }

    @Override
    public void run() {
        // Each case returns right after its call, so no kind falls into the next one.
        switch (kind) {
            case 0:
                int code = Camera2OESBackend$1.defaultCode;
                Camera2OESBackend.prepareCameraRendering(backend);
                return;
            case 1:
                int code1 = Camera2OESBackend$1.defaultCode;
                Camera2OESBackend.openCameraDevice(backend);
                return;
            case 2:
                Camera2OESBackend.setupCameraRendering(backend);
                return;
            case 3:
                Camera2OESBackend.closeCamera(backend);
                return;
            case 4:
                Camera2OESBackend.requestCameraOpen(backend);
                return;
            case 5:
                Camera2OESBackend.restartZoomCaptureSession(backend);
                return;
            default:
                Camera2OESBackend.restartCaptureSession(backend);
        }
    }
}
