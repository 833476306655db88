/*
 * Mirrors SurfaceHolder lifecycle into InputManager: creation stores the surface, each change
 * records the new width and height, and destruction clears the stored surface to null.
 */
package com.dorvano.video;

import android.view.SurfaceHolder;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
        InputManager.setDisplayWidth(w);
        InputManager.setDisplayHeight(h);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        InputManager.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        InputManager.setSurface(null);
    }
}
