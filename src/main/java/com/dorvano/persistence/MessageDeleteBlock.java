/*
 * Runs one of two chat-room message actions chosen by type. Type 0 deletes the message's database
 * row and then notifies. Any other value upserts the message through ChatRoomsStore, passing the
 * callback along.
 */
package com.dorvano.persistence;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;

public final class MessageDeleteBlock implements Blocks.Block {

    public final int type;
    public final ChatRoomMessage message;
    public final Blocks.Block callback;

    public MessageDeleteBlock(final ChatRoomMessage message, final Blocks.Block callback, final int type) {
        this.type = type;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public final void b() {
        switch (type) {
            case 0: {
                final ChatRoomMessage message = this.message;
                final String messageId = message.getMessageId();
                // The row is matched on the unique_id column using the message ID, and the delete
                // counts as done only if at least one row was removed.
                final boolean didDelete = BaseApplication.getAppContext().getContentResolver().delete(Database.CHAT_MESSAGE_URI, "unique_id = ?", new String[] { messageId }) > 0;
                if (didDelete) {
                    // The image for that ID under "chat" is saved as null only after a row was
                    // actually removed.
                    ImageStore.saveImage(BaseApplication.getAppContext(), null, messageId, "chat");
                }
                // The callback runs on the notification queue whether or not a row was deleted,
                // but the change notice is sent only after a real delete.
                ChatRoomsStore.runOnNotificationQueue(callback, null);
                if (didDelete) {
                    ChatRoomsStore.notifyChatRoomsChanged(false);
                }
                break;
            }
            default: {
                final ChatRoomMessage message = this.message;
                ChatRoomsStore.upsertMessage(message, true, callback);
                break;
            }
        }
    }

}
