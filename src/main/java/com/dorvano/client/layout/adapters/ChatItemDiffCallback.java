/*
 * Tells DiffUtil how an old and a new chat list differ. Any two header rows count as the same
 * item, while two message rows count as the same item only when both their message and quoted
 * message are equal. Content equality then compares header titles, or message ids for message
 * rows.
 */
package com.dorvano.client.layout.adapters;

import androidx.recyclerview.widget.DiffUtil;

import chat.ChatHeaderItem;
import chat.ChatListItem;
import chat.ChatMessageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ChatItemDiffCallback extends DiffUtil.Callback {

    final List<? extends ChatListItem> newList;
    final List<? extends ChatListItem> oldList;

    /**
     * The old list comes first and the new one second; swapping them would make DiffUtil report
     * the reverse changes.
     */
    public ChatItemDiffCallback(List<? extends ChatListItem> oldList, ArrayList<? extends ChatListItem> newList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final ChatListItem newItem = newList.get(newItemPosition);
        final ChatListItem oldItem = oldList.get(oldItemPosition);
        // Because every header matches every other header, a renamed header is reported as changed
        // content instead of as a removal plus an insertion.
        if (newItem instanceof ChatHeaderItem && oldItem instanceof ChatHeaderItem) return true;
        if (newItem instanceof ChatMessageItem && oldItem instanceof ChatMessageItem) {
            final ChatMessageItem newMsg = (ChatMessageItem) newItem;
            final ChatMessageItem oldMsg = (ChatMessageItem) oldItem;
            // Objects.equals counts two null quoted messages as equal.
            if (Objects.equals(newMsg.message, oldMsg.message) &&
                    Objects.equals(newMsg.quotedMessage, oldMsg.quotedMessage)) return true;
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final ChatListItem newItem = newList.get(newItemPosition);
        final ChatListItem oldItem = oldList.get(oldItemPosition);

        // Items whose type values differ never have equal contents, even when their classes match.
        if (newItem.type != oldItem.type) return false;
        if (newItem instanceof ChatHeaderItem && oldItem instanceof ChatHeaderItem) return Objects.equals(((ChatHeaderItem) newItem).title, ((ChatHeaderItem) oldItem).title);
        // Both messages must be non-null here, since getId is called on each of them.
        if (newItem instanceof ChatMessageItem && oldItem instanceof ChatMessageItem) return Objects.equals(((ChatMessageItem) newItem).message.getId(), ((ChatMessageItem) oldItem).message.getId());

        return false;
    }
}
