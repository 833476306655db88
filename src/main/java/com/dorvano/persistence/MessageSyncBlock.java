/*
 * Success and failure callbacks for syncing one stored chat message. On failure, it logs the
 * error. For an IMAGE message whose image or image data is missing, it also passes the message to
 * ChatChannelsStore.updateMessageAsync. It then reports false to the composite callback. On
 * success, it marks the returned message DOUBLE_VIEWED and, for images, copies the stored image
 * from the old id to the new one. It then passes the original message to updateMessageAsync with a
 * DispatchBlock2 that carries both ids and the callback.
 */
package com.dorvano.persistence;

import com.dorvano.client.layout.activities.DispatchBlock2;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ContentType;
import com.dorvano.data.MessageState;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;

import app.callbacks.AppLog;

import java.util.Locale;

public final class MessageSyncBlock implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final CompositeBlock callback;
    public final ChatMessage message;
    /** Unique id of the stored message before the sync; the server returns it under a new id. */
    public final String messageId;
    public final String logTag;

    public MessageSyncBlock(String messageId, ChatMessage chatMessage, String logTag, CompositeBlock compositeBlock) {
        this.messageId = messageId;
        this.message = chatMessage;
        this.logTag = logTag;
        this.callback = compositeBlock;
    }

    @Override
    public final void i(Throwable th) {
        Locale locale = Locale.US;
        String str = this.messageId;
        AppLog.error(this.logTag, "Failed to sync chat channel message. [identifier = '" + str + "']");
        if (this.message.getDataType() == ContentType.IMAGE) {
            Image image = this.message.getImage();
            // Cleanup applies only to IMAGE messages with no Image object or with a null
            // image.a().
            if (image == null || image.a() == null) {
                AppLog.warning(this.logTag, "Deleting corrupted chat channel message. [identifier = '" + str + "']");
                ChatChannelsStore.updateMessageAsync(this.message, null);
            }
        }
        // Failure is reported only after any cleanup has been enqueued.
        this.callback.e(false);
    }

    @Override
    public final void a_4(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        String uniqueId = chatMessage.getUniqueId();
        // The state is set on the message returned by the sync, not on the stored message held in
        // this block.
        chatMessage.setState(MessageState.DOUBLE_VIEWED);
        if (chatMessage.getDataType() == ContentType.IMAGE) {
            // Copies the stored image from the old identifier to the new one, using "chatO2O" for
            // both source and destination.
            ImageStore.copyImage(BaseApplication.getAppContext(), this.messageId, "chatO2O", uniqueId, "chatO2O");
        }
        // The stored message this.message is what gets passed to the update. The returned message
        // and both ids travel in the DispatchBlock2 for the follow-up step.
        ChatChannelsStore.updateMessageAsync(this.message, new DispatchBlock2(chatMessage, this.logTag, uniqueId, this.messageId, this.callback, 14));
    }

    /**
     * Same fields as the first constructor; only the order of the arguments differs.
     */
    public MessageSyncBlock(String logTag, String messageId, ChatMessage chatMessage, CompositeBlock compositeBlock) {
        this.logTag = logTag;
        this.messageId = messageId;
        this.message = chatMessage;
        this.callback = compositeBlock;
    }
}
