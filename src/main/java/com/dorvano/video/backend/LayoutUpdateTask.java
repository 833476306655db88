package com.dorvano.video.backend;

import com.swmansion.reanimated.keyboard.WindowsInsetsManager;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;

import viewport.ViewportState;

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
        // Values above 3 all take the viewport branch.
        switch (kind) {
            case 0:
                EvvivoBackend.notifySurfaceChanged((EvvivoBackend) target, width, height);
                return;
            case 1:
                WindowsInsetsManager.b((WindowsInsetsManager) target, width, height);
                return;
            case 2:
                SurfaceTextureHelper.e((SurfaceTextureHelper) target, width, height);
                return;
            case 3:
                SurfaceViewRenderer.a((SurfaceViewRenderer) target, width, height);
                return;
            default:
                // Both dimensions are compared before acting, so applyLayout runs at most once per
                // task and not at all when the size is unchanged.
                ViewportState viewport = (ViewportState) target;
                boolean sizeChanged = false;
                if (viewport.width != width) {
                    viewport.width = width;
                    sizeChanged = true;
                }
                if (viewport.height != height) {
                    viewport.height = height;
                    sizeChanged = true;
                }
                if (sizeChanged) {
                    viewport.applyLayout();
                }
        }
    }
}
