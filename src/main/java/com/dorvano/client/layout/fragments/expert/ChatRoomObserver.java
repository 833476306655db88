package com.dorvano.client.layout.fragments.expert;

import actions.IndexedAction;
import com.dorvano.core.managers.ManagerListener3;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessageUpdate;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ChatRoomObserver extends BaseObserver implements ManagerListener3
{
    public ChatRoomObserver(Object owner) {
        super(owner);
    }

    @Override
    public final void onMessageUpdated(ChatRoomMessageUpdate update) {
        // Message updates are wrapped as an indexed action with code 25.
        v(new IndexedAction(25, update), null);
    }

    @Override
    public final void onCustomerUpdated(ChatRoomCustomerUpdate update) {
        // Customer updates become an ExecutionBlockTask of type 0, which acts only on the chat
        // room whose customer code matches.
        v(new ExecutionBlockTask(update, 0), null);
    }
}
