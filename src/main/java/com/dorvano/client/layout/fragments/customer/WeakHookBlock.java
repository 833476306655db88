/*
 * Runs one of two actions when b is called, chosen by kind. Kind 0 takes the
 * CustomerChatRoomFragment from the weak reference and passes it, with a HookCallback in mode 0,
 * to Utilities.i. Every other kind hands the weak reference and hook unchanged to
 * ChatRoomsSyncer.sendPendingMessages.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.persistence.ChatRoomsSyncer;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakHookBlock implements Blocks.Block {

    // ---- Properties -----

    public final int kind;
    public final WeakReference ownerRef;
    public final Hook hook;

    // ---- Constructors -----

    public WeakHookBlock(WeakReference ownerRef, Hook hook, int kind) {
        super();

        this.kind = kind;
        this.ownerRef = ownerRef;
        this.hook = hook;
    }

    // ---- Overrides -----

    @Override
    public void b() {
        switch (kind) {
            case 0: {
                // The reference must hold a CustomerChatRoomFragment or be cleared; get returns
                // null once the fragment has been collected.
                Utilities.i((CustomerChatRoomFragment)this.ownerRef.get(), new HookCallback(this.hook, 0), null);
                break;
            }
            default: {
                // The reference itself is passed, not the object it holds, so resolving it is left
                // to sendPendingMessages.
                ChatRoomsSyncer.sendPendingMessages(this.ownerRef, this.hook);
                break;
            }
        }
    }

}
