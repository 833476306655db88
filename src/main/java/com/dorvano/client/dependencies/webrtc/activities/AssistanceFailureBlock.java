/*
 * Logs one of three fixed failure messages for an assistance screen under the supplied log tag.
 * The message is chosen by the numeric kind given at construction, and the thrown error itself is
 * never logged.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.dependencies.webrtc.audio.AudioRouterCallback;
import com.syvonia.jfkit.data.Blocks;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

public final class AssistanceFailureBlock implements Blocks.FailureBlock, AudioRouterCallback {
    // Selects which failure message is logged.
    public final int kind;
    public final LogTagSupplier logTag;

    public AssistanceFailureBlock(LogTagSupplier logTag, int kind) {
        this.kind = kind;
        this.logTag = logTag;
    }

    /**
     * Receives the failure. No branch inspects the Throwable, so kind alone decides what is
     * written.
     */
    @Override
    public void i(Throwable error) {
        int kind = this.kind;
        LogTagSupplier logTag = this.logTag;
        // Kinds 2 and 3 log the same translation-settings message. Any value other than 1, 2 or 3,
        // including 0 or a negative number, falls through to the pause message.
        switch (kind) {
            case 1: {
                int flag = CustomerAssistanceActivity.DEFAULT_FLAG;
                AppLog.error(logTag, "Failed to send logs.");
                return;
            }
            case 2: {
                int flag = ExpertAsCustomerAssistanceActivity.DEFAULT_FLAG;
                AppLog.error(logTag, "Failed to update chat room translation settings.");
                return;
            }
            case 3: {
                int flag = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.error(logTag, "Failed to update chat room translation settings.");
                return;
            }
            default: {
                int flag = ExpertAssistanceActivity.dockedStreamHidden;
                AppLog.error(logTag, "Failed to pause the assistance.");
                return;
            }
        }
    }
}
