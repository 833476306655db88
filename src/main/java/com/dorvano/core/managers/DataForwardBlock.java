/*
 * Delivers a chat-room customer update in two steps. Kind 0 runs against an ExpertCoreManager and
 * passes a kind 1 copy carrying the same update to observe. Kind 1 calls onItemUpdated on the
 * ManagerListener3 it is given.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatRoomCustomerUpdate;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

@SuppressWarnings("ClassCanBeRecord")
public final class DataForwardBlock implements Executor.ExecutorBlock, Observers.NotificationBlock {

    public final int kind;
    public final ChatRoomCustomerUpdate data;

    @Override
    public final void a_4(Object object) {
        switch (kind) {
            default:
                ((ManagerListener3) object).onItemUpdated(data);
                return;
            case 0:
                break;
        }
        ExpertCoreManager manager = (ExpertCoreManager) object;
        manager.observe(new DataForwardBlock(manager, data));
    }

    /**
     * The manager only selects this constructor and is not stored.
     */
    public DataForwardBlock(ExpertCoreManager manager, ChatRoomCustomerUpdate data) {
        kind = 1;
        this.data = data;
    }

    public DataForwardBlock(ChatRoomCustomerUpdate data) {
        kind = 0;
        this.data = data;
    }
}
