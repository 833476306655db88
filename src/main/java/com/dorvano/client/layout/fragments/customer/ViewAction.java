/*
 * Block that, when run, removes its stored key from the customer chat room fragment it reaches
 * through a weak reference. Mode 0 removes the key from the queued keys, and any other mode
 * removes it from the ignored keys.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.fragments.common.BaseChatRoomFragment;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class ViewAction implements Blocks.Block {
    /**
     * Only 0 is special; every other value, negative ones included, means the ignored keys.
     */
    public final int mode;
    public final WeakReference viewRef;
    public final String value;

    public ViewAction(WeakReference weakReference, String str, int i) {
        this.mode = i;
        this.viewRef = weakReference;
        this.value = str;
    }

    @Override // com.syvonia.jfkit.data.Blocks.Block
    public final void b() {
        int i = this.mode;
        WeakReference weakReference = this.viewRef;
        String str = this.value;
        switch (i) {
            case 0:
                int i2 = CustomerChatRoomFragment.INITIAL_PAGE;
                BaseChatRoomFragment chatRoomFragment = (CustomerChatRoomFragment) weakReference.get();
                // If the fragment is no longer referenced, the block does nothing.
                if (chatRoomFragment != null) {
                    chatRoomFragment.removeQueuedKey(str);
                    return;
                }
                return;
            default:
                int i3 = CustomerChatRoomFragment.INITIAL_PAGE;
                BaseChatRoomFragment chatRoomFragment2 = (CustomerChatRoomFragment) weakReference.get();
                if (chatRoomFragment2 != null) {
                    chatRoomFragment2.removeIgnoredKey(str);
                    return;
                }
                return;
        }
    }
}
