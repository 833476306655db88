/*
 * Runs one of three fixed actions chosen by kind when b() is called. Kind 0 calls b() on each
 * block of a list in order, kind 1 marks the parent of a chat message as DOUBLE_VIEWED and saves
 * it through ChatRoomsStore with no completion, and any other kind passes null to a Hook.
 */
package com.dorvano.client.core;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageState2;
import com.dorvano.data.AgreementData;
import com.dorvano.persistence.ChatRoomsStore;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.ArrayList;

public final class BlockRunner implements Blocks.Block {
    public final int kind;
    /**
     * Must match kind: an ArrayList of Blocks.Block for 0, a ChatRoomMessage for 1, a Hook
     * otherwise, or the cast in b() throws ClassCastException.
     */
    public final Object payload;

    public BlockRunner(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                ArrayList blocks = (ArrayList) this.payload;
                int size = blocks.size();
                int index = 0;
                while (index < size) {
                    Object block = blocks.get(index);
                    index++;
                    ((Blocks.Block) block).b();
                }
                return;
            }
            case 1: {
                AgreementData message = ((ChatRoomMessage) this.payload).getParentMessage();
                message.setPriority(MessageState2.DOUBLE_VIEWED);
                ChatRoomsStore.updateMessageAsync(message, null);
                return;
            }
            default:
                ((Hook) this.payload).b(null);
                return;
        }
    }
}
