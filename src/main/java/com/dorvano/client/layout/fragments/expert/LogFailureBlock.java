/*
 * Logs a fixed error message under the given log tag when a request fails, choosing the text by
 * kind: 0 for a channel image download, 1 for a channel update, and any other value for a chat
 * room image download. The Throwable itself is not logged.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.data.Blocks;

public final class LogFailureBlock implements Blocks.FailureBlock {

    public final int kind;
    public final LogTagSupplier logTag;

    public LogFailureBlock(final LogTagSupplier logTag, final int kind) {
        this.kind = kind;
        this.logTag = logTag;
    }

    @Override
    public final void i(final Throwable error) {
        switch (this.kind) {
            case 0: {
                AppLog.errorTagged(this.logTag, "Failed to download chat channel image.");
            }
            break;

            case 1: {
                AppLog.errorTagged(this.logTag, "Failed to update chat channels.");
            }
            break;

            default: {
                AppLog.errorTagged(this.logTag, "Failed to download chat room image.");
            }
            break;
        }
    }
}
