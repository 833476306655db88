/*
 * Logs the outcome of entering (c) and leaving (h) a chat room, placing the room id between a
 * fixed prefix and suffix in each log line.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.LogTagSupplier;
import app.dispatch.HashUtils;

import com.syvonia.jfkit.data.Blocks;

public final class ChatRoomCallback
        implements Blocks.CompletionBlock, Blocks.SimpleCompletionBlock {
    public final LogTagSupplier logger;
    public final String roomId;

    public ChatRoomCallback(LogTagSupplier logger, String roomId) {
        this.logger = logger;
        this.roomId = roomId;
    }

    @Override
    public void c(boolean success, Object result, Throwable error) {
        if (success) {
            HashUtils.logSuccess("Entered in chat room. [roomID = '", roomId, "']", logger);
            return;
        }
        HashUtils.logFailure("Failed to enter in chat room. [roomID = '", roomId, "']", logger);
    }

    @Override
    public void h(Throwable error, boolean success) {
        if (success) {
            HashUtils.logSuccess("Exited from chat room. [roomID = '", roomId, "']", logger);
            return;
        }
        HashUtils.logFailure("Failed to exit from chat room. [roomID = '", roomId, "']", logger);
    }
}
