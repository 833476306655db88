/*
 * Holds a chat room fragment weakly together with a message, and when run marks that message's id
 * as the fragment's selected key. Both index values do the same thing, and nothing happens once
 * the fragment has been collected.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class WeakRefBlock implements Blocks.Block {

    public final int index;
    public final WeakReference reference;
    public final ChatRoomMessage state;

    public WeakRefBlock(final WeakReference reference, final ChatRoomMessage state, final int index) {
        this.index = index;
        this.reference = reference;
        this.state = state;
    }

    @Override
    public final void b() {
        switch (index) {
            case 0: {
                // The referent must be a CustomerChatRoomFragment or the cast throws; state must
                // be non-null once the fragment is alive.
                final CustomerChatRoomFragment fragment = (CustomerChatRoomFragment) reference.get();
                if (fragment != null) {
                    fragment.setSelectedKey(state.getMessageId());
                }
                return;
            }
            default: {
                final CustomerChatRoomFragment fragment = (CustomerChatRoomFragment) reference.get();
                if (fragment != null) {
                    fragment.setSelectedKey(state.getMessageId());
                }
                return;
            }
        }
    }
}
