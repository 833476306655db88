/*
 * Binds one Camera2FBBackend to an integer opcode, so a single Runnable class can queue any of
 * seven camera operations. run() passes the backend to the static method that the opcode selects.
 * Opcodes 0 to 5 each name one operation.
 */
package com.dorvano.video.backend;

public final class Camera2FBDispatcher implements Runnable {
    public final int opcode;
    public final Camera2FBBackend backend;

    public Camera2FBDispatcher(Camera2FBBackend backend, int opcode) {
        this.opcode = opcode;
        this.backend = backend;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Camera2FBBackend backend = this.backend;
        switch (opcode) {
            case 0:
                Camera2FBBackend.initRendering(backend);
                break;
            case 1:
                Camera2FBBackend.reopenCamera(backend);
                break;
            case 2:
                Camera2FBBackend.applyTorchSession(backend);
                break;
            case 3:
                Camera2FBBackend.applyZoomSession(backend);
                break;
            case 4:
                Camera2FBBackend.openCameraFor(backend);
                break;
            case 5:
                Camera2FBBackend.shutdownCamera(backend);
                break;
            // Every opcode outside 0 to 5 falls through to a restart of camera rendering, so an
            // out-of-range value still does work instead of being ignored.
            default:
                Camera2FBBackend.restartCameraRendering(backend);
        }
    }
}
