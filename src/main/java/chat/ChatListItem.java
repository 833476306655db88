package chat;

import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageViewType;

/**
 * One row of a chat room list: a header or a message. The type picks the row layout
 * (ChatRoomAdapter.getItemViewType uses its ordinal).
 */
public abstract class ChatListItem {

    public final MessageViewType type;

    protected ChatListItem(MessageViewType type) {
        this.type = type;
    }
}
