/*
 * Stand-in for the Evvivo SDK render extension that the app drives from its own GL loop.
 */
package com.evvivo.common.rendering;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface RenderExtension {
    void onSurfaceCreated(GL10 gl, EGLConfig config);
    void onSurfaceChanged(GL10 gl, int width, int height);
    void useSeparatedRenderAndLogicUpdates();
    void onResume();
    void onPause();
}
