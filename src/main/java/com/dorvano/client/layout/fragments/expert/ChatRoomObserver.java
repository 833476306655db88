/*
 * Observer of chat room events that forwards each event to its owner through BaseObserver.v.
 * Customer updates become ExecutionBlockTask kind 0, which updates an ExpertChatRoomFragment only
 * when the customer id matches.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.CallbackDispatcher;
import com.dorvano.core.managers.ManagerListener3;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.KeyValuePair;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ChatRoomObserver extends BaseObserver implements ManagerListener3
{
    public ChatRoomObserver(Object owner) {
        super(owner);
    }

    @Override
    public final void onMessageReceived(KeyValuePair update) {
        // Message status updates go to the dispatcher's kind 25, which updates the matching message.
        v(new CallbackDispatcher(25, update), null);
    }

    @Override
    public final void onItemUpdated(ChatRoomCustomerUpdate update) {
        v(new ExecutionBlockTask(update, 0), null);
    }
}
