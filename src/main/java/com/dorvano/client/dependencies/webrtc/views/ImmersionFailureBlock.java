/*
 * Failure callback for the board view's immersion steps: it logs which step failed under the
 * supplier's tag, then queues the failure dialog through an ImmersionErrorRunnable posted to the
 * main thread. The Throwable passed in is neither logged nor rethrown.
 */
package com.dorvano.client.dependencies.webrtc.views;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;

import com.syvonia.jfkit.data.Blocks;

public final class ImmersionFailureBlock
        implements Blocks.FailureBlock
{

    // 0: raycasting the point failed; otherwise preparing the 3D anchor failed.
    public final int kind;
    public final BoardView callback;
    public final LogTagSupplier tagSupplier;

    public ImmersionFailureBlock(BoardView boardView, LogTagSupplier logTagSupplier, int i2)
    {
        kind = i2;
        callback = boardView;
        tagSupplier = logTagSupplier;
    }


    @Override
    public final void i(Throwable th)
    {
        final BoardView boardView = callback;
        switch (kind)
        {
            case 0:
                AppLog.errorTagged(tagSupplier, "Failed to raycast point.");

                // The dialog is posted through the main-thread helper rather than enqueued inline,
                // whichever thread reports the failure.
                MainThreadHandlers.runOnMainThread(new ImmersionErrorRunnable(boardView, 0));
                return;
            default:
                AppLog.errorTagged(tagSupplier, "Failed to prepare anchor3D.");

                // Every non-zero kind maps to runnable kind 1.
                MainThreadHandlers.runOnMainThread(new ImmersionErrorRunnable(boardView, 1));
                return;
        }
    }
}
