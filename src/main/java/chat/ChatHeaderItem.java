package chat;

import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageViewType;

/**
 * A header row of a chat room list (a day title).
 */
public final class ChatHeaderItem extends ChatListItem {

    public final String title;

    public ChatHeaderItem(String title) {
        super(MessageViewType.HEADER);
        this.title = title;
    }
}
