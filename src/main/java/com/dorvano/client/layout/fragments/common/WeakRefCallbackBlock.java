/*
 * Queued block that, when run, sets the selected key of the referenced BaseChatRoomFragment to
 * item's message id; every kind takes this same path.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Selects a message in the referenced chat room fragment, if it is still alive.
 */
public final class WeakRefCallbackBlock implements Blocks.Block {

    public final WeakReference ref;
    public final ChatRoomMessage item;
    public final int kind;

    public WeakRefCallbackBlock(WeakReference self, ChatRoomMessage q, int value) {
        kind = value;
        ref = self;
        item = q;
    }

    @Override
    public final void b() {
        // The fragment is looked up only when the block runs and is skipped if it has been
        // collected, so a pending block does not keep the fragment alive.
        Reference reference = this.ref;
        switch (kind) {
            case 0:
                {
                    BaseChatRoomFragment fragment = (BaseChatRoomFragment) reference.get();
                    if (fragment != null) {
                        fragment.setSelectedKey(item.getMessageId());
                    }
                    return;
                }
            default:
                {
                    BaseChatRoomFragment fragment = (BaseChatRoomFragment) reference.get();
                    if (fragment != null) {
                        fragment.setSelectedKey(item.getMessageId());
                    }
                    return;
                }
        }
    }
}
