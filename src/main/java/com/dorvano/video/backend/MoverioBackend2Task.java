/*
 * Defers one of three MoverioBackend$2 camera-state handlers to whichever thread runs it. The
 * kind, fixed at construction, selects the handler.
 */
package com.dorvano.video.backend;

/** Anonymous Runnable dispatch for MoverioBackend's $2 dispatch path, kinds: 0, 1, or else. */
public final class MoverioBackend2Task implements Runnable {

    public final int kind;
    public final MoverioBackend$2 owner;

    public MoverioBackend2Task(MoverioBackend$2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Kinds other than 0 and 1 run the camera-closed handler.
        switch (kind) {
            case 0:
                MoverioBackend$2.runPreviewStoppedTask(owner);
                return;
            case 1:
                MoverioBackend$2.runCameraOpenedTask(owner);
                return;
            default:
                MoverioBackend$2.runCameraClosedTask(owner);
        }
    }
}
