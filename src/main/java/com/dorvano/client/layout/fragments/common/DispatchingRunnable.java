/*
 * Runs one of three deferred chat-room actions chosen by kind: scrolling to a given message,
 * switching the typing indicator, or updating the messages being written. Kinds 0 and 1 expect
 * target to be the BaseChatRoomFragment itself. Every other kind expects a WeakReference to one,
 * so the target passed to the constructor must agree with kind.
 */
package com.dorvano.client.layout.fragments.common;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvano.client.layout.adapters.ChatRoomAdapter;
import com.dorvano.data.ChatRoomMessage;

import java.lang.ref.WeakReference;

public final class DispatchingRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DispatchingRunnable(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object arg = this.arg;
        switch (kind) {
            case 0:
                final BaseChatRoomFragment fragment = (BaseChatRoomFragment) this.target;
                ChatRoomMessage value = (ChatRoomMessage) arg;
                int kind2 = BaseChatRoomFragment.DEFAULT_MODE;
                final String messageId = value.getMessageId();
                boolean changed = false;
                final ChatRoomAdapter adapter = fragment.adapter;
                final LinearLayoutManager manager = fragment.getLayoutManager();
                // Without an adapter, a layout manager or a row for the message id (index -1),
                // nothing scrolls and lastMessage and pendingScroll are left as they were.
                if (adapter != null && manager != null) {
                    int index = adapter.indexOfRow(messageId);
                    if (index != -1) {
                        changed = fragment.scrollToPosition(manager, index, true);
                    }
                }
                // Pending state is cleared only when scrollToPosition reports that it acted, so a
                // failed scroll keeps the message as the pending target.
                if (changed) {
                    fragment.lastMessage = null;
                    fragment.pendingScroll = false;
                }
                break;
            case 1:
                final BaseChatRoomFragment result2 = (BaseChatRoomFragment) this.target;
                String value2 = (String) arg;
                int kind3 = BaseChatRoomFragment.DEFAULT_MODE;
                // An empty string turns typing off and any other text turns it on; arg must not be
                // null here.
                result2.setTyping(!value2.isEmpty());
                break;
            default:
                final WeakReference result3 = (WeakReference) this.target;
                ChatRoomMessage value3 = (ChatRoomMessage) arg;
                int kind4 = BaseChatRoomFragment.DEFAULT_MODE;
                // The fragment may be collected by the time this runs, in which case the update is
                // dropped.
                BaseChatRoomFragment result4 = (BaseChatRoomFragment) result3.get();
                if (result4 != null) {
                    int i2 = BaseChatRoomFragment.DEFAULT_MODE;
                    result4.updateWritingMessages(new ItemToggleFunction(value3, 0));
                }
                break;
        }
    }
}
