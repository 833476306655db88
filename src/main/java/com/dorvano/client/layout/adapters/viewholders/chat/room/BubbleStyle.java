package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.ViewGroup;

import com.dorvano.client.glasses.R;

/**
 * Builds the content holder of a message row inside its container view: kind 1 text, kind 2
 * image, kind 3 workflow (see ChatRoomAdapter.onCreateViewHolder).
 */
public final class BubbleStyle implements java.util.function.Function {

    public final int kind;

    public BubbleStyle(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object container) {
        ViewGroup parent = (ViewGroup) container;
        switch (kind) {
            case 1:
                return new TextMessageViewHolder(parent, R.layout.row_chat_room_message_content_text);
            case 2:
                return new ContentViewHolder(parent, 0);
            default:
                return new ContentViewHolder(parent, 1);
        }
    }
}
