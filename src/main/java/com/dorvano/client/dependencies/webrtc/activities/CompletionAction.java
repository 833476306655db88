/*
 * Runs one deferred step when its block fires. Ids 0 and 1 log a fixed message using the payload
 * as the logger, and any other id treats the payload as a completion.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import commands.DrawingCommand;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;

public final class CompletionAction
        implements Blocks.Block {
    public final int actionId;
    public final Object payload;

    public CompletionAction(int actionId, Object payload) {
        this.actionId = actionId;
        this.payload = payload;
    }

    @Override
    public final void b() {
        switch (actionId) {
            case 0: {
                AppLog.infoTagged((LogTagSupplier)payload, "Logs sent.");
                break;
            }
            case 1: {
                AppLog.infoTagged((LogTagSupplier)payload, "Assistance paused.");
                break;
            }
            default: {
                ((Blocks.Completion)payload).c(new DrawingCommand(Geometry.b, 0L, null));
            }
        }
    }
}
