package com.dorvano.client.layout.fragments.common;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvano.client.layout.adapters.ChatRoomAdapter;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.utilities.Utilities;

/**
 * Block for scrolling to a selected message.
 */
public final class ScrollToSelectedBlock implements Utilities.IfLetBlock {

    public final ChatRoomAdapter adapter;
    public final BaseChatRoomFragment owner;
    public final ChatRoomMessage item;

    public ScrollToSelectedBlock(
            BaseChatRoomFragment subject,
            ChatRoomAdapter model,
            ChatRoomMessage selection) {

        this.owner = subject;
        this.adapter = model;
        this.item = selection;
    }

    @Override
    public final void a_4(Object manager) {
        // Must be given a LinearLayoutManager; any other manager throws ClassCastException.
        LinearLayoutManager layout = (LinearLayoutManager) manager;
        String key = this.item.getMessageId();
        int index = adapter.indexOfRow(key);
        // Only rows whose index from indexOfRow is below layout.getItemCount() are scrolled to; any other
        // index does nothing.
        if (index < layout.getItemCount()) {
            this.owner.scrollToPosition(layout, index, true);
        }
    }
}
