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

/**
 * Handles both outcomes of syncing one chat message; on failure the callback always completes with
 * false.
 */
public final class MessageSyncBlock implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final CompositeBlock callback;
    public final ChatMessage message;
    public final String identifier;
    public final String tag;

    public MessageSyncBlock(String tag, ChatMessage chatMessage, String identifier, CompositeBlock compositeBlock) {
        this.tag = tag;
        this.message = chatMessage;
        this.identifier = identifier;
        this.callback = compositeBlock;
    }

    @Override
    public final void i(Throwable th) {
        Locale locale = Locale.US;
        String str = this.identifier;
        AppLog.error(this.tag, "Failed to sync chat channel message. [identifier = '" + str + "']");
        if (this.message.getDataType() == ContentType.IMAGE) {
            Image image = this.message.getImage();
            if (image == null || image.a() == null) {
                AppLog.warning(this.tag, "Deleting corrupted chat channel message. [identifier = '" + str + "']");
                ChatChannelsStore.updateMessageAsync(this.message, null);
            }
        }
        this.callback.e(false);
    }

    @Override
    public final void a_4(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        String uniqueId = chatMessage.getUniqueId();
        // The returned message is marked DOUBLE_VIEWED before the update is queued.
        chatMessage.setState(MessageState.DOUBLE_VIEWED);
        if (chatMessage.getDataType() == ContentType.IMAGE) {
            // Image messages have their stored image copied under the returned unique id before
            // the update.
            ImageStore.copyImage(BaseApplication.getAppContext(), this.tag, "chatO2O", uniqueId, "chatO2O");
        }
        ChatChannelsStore.updateMessageAsync(this.message, new DispatchBlock2(chatMessage, this.identifier, uniqueId, this.tag, this.callback, 14));
    }

    /**
     * Same fields as the first constructor; only the order of identifier and message differs.
     */
    public MessageSyncBlock(String tag, String identifier, ChatMessage chatMessage, CompositeBlock compositeBlock) {
        this.tag = tag;
        this.identifier = identifier;
        this.message = chatMessage;
        this.callback = compositeBlock;
    }
}
