/*
 * Handles the result of sending one stored chat message to the server, whose reply carries the
 * message under a new id. On success an image is copied from the old id to the new one, and then
 * the old local message is deleted with a DispatchBlock2, built from both ids and the completion,
 * as its callback. On failure the error is logged, a message with nothing to show is removed, and
 * the completion is told false.
 */
package com.dorvano.persistence;

import android.content.Context;
import android.text.TextUtils;

import app.callbacks.AppLog;
import com.dorvano.client.layout.activities.DispatchBlock2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ItemType;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

public final class ChatMessageSyncCallback implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    public final String logTag;
    public final ChatRoomMessage message;
    /** Id of the stored message before the sync; the server returns it under a new id. */
    public final String messageId;
    public final OperationFinisher completion;

    public ChatMessageSyncCallback(String logTag, String messageId, ChatRoomMessage message, OperationFinisher completion) {
        this.logTag = logTag;
        this.messageId = messageId;
        this.message = message;
        this.completion = completion;
    }

    /**
     * Sets the same fields as the first constructor; only the order of the arguments differs.
     */
    public ChatMessageSyncCallback(String messageId, ChatRoomMessage message, String logTag, OperationFinisher completion) {
        this.messageId = messageId;
        this.message = message;
        this.logTag = logTag;
        this.completion = completion;
    }

    @Override
    public void a_4(Object value) {
        ChatRoomMessage newMessage = (ChatRoomMessage) value;

        // Synchronize.
        String newUUID = newMessage.getMessageId();

        ItemType contentType = newMessage.getContentType();
        if (contentType == ItemType.IMAGE) {
            Context context = BaseApplication.getAppContext();
            // Copies the image filed in the chat area under the old id to the new id; no other
            // content type needs a copy.
            ImageStore.copyImage(context, messageId, "chat", newUUID, "chat");
        }

        // Delete.
        Blocks.Block onDeleted = new DispatchBlock2(newMessage, logTag, newUUID, messageId, completion, 15);
        ChatRoomsStore.deleteMessageAsync(message, onDeleted);
    }

    @Override
    public void i(Throwable error) {
        Locale locale = Locale.US;

        // End.
        String message2 = "Failed to sync chat message. [identifier = '" + messageId + "']";
        AppLog.error(logTag, message2);

        // A message counts as corrupted when it is an image without a bitmap or a text that is
        // null or empty; a message of any other content type is kept.
        boolean isCorrupted = false;
        ItemType contentType = message.getContentType();
        if (contentType == ItemType.IMAGE) {
            if (message.getBitmap() == null) {
                isCorrupted = true;
            }
        }
        else if (contentType == ItemType.TEXT) {
            isCorrupted = TextUtils.isEmpty(message.getText());
        }

        // Remove message.
        if (isCorrupted) {
            String message3 = "Deleting corrupted chat message. [identifier = '" + messageId + "']";
            AppLog.warning(logTag, message3);
            ChatRoomsStore.deleteMessageAsync(message, null);
        }
        // Runs whether or not the message was deleted, so the caller always learns that the sync
        // failed.
        completion.e(false);
    }

}
