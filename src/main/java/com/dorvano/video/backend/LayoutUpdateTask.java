package com.dorvano.video.backend;

/**
 * Anonymous Runnable dispatch carrying a target instance, two dimensions
 * and a kind discriminator.
 */
public final class LayoutUpdateTask implements Runnable {

    public final int kind;
    public final Object target;
    public final int width;
    public final int height;

    public LayoutUpdateTask(Object target, int width, int height, int kind) {
        this.kind = kind;
        this.target = target;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Kind picks the target type, and the cast fails at run time if target does not match.
        // Kinds 1 to 3 and the viewport branch of the folded class were library code (reanimated's
        // WindowsInsetsManager, WebRTC's SurfaceTextureHelper and SurfaceViewRenderer, a viewport
        // state) under synthetic names: the real libraries run their own tasks, so only kind 0 is here.
        switch (kind) {
            case 0:
                EvvivoBackend.notifySurfaceChanged((EvvivoBackend) target, width, height);
                return;
        }
    }
}
