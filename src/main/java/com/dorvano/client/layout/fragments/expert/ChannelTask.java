/*
 * Runnable that delivers a result to a screen on the UI thread. The type picks both the target
 * class and how the payload is read. Callers build it with a LogTagged target and an untyped
 * payload, so the type, target and payload must agree, or the casts in run throw
 * ClassCastException.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.LogTagged;
import com.dorvano.client.layout.fragments.expert.adapters.ChatAdapter;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ContactEntry;
import com.dorvano.persistence.ChatChannelsStore;

import java.util.ArrayList;
import java.util.List;

public final class ChannelTask implements Runnable
{
    public final int type;
    public final LogTagged target;
    public final Object payload;

    public ChannelTask(LogTagged target, Object payload, int type)
    {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    // The type selects which target is updated with the payload.
    @Override
    public final void run() {
        int type = this.type;
        Object payload = this.payload;
        LogTagged target = this.target;
        switch (type) {
            case 0: {
                ExpertSelectionFragment.showOperators((ExpertSelectionFragment) target, (ContactEntry[])payload);
                break;
            }
            case 1: {
                ChatAdapter target_2 = (ChatAdapter) target;
                ChatMessage message = (ChatMessage) payload;
                // Case 1 copies the adapter's messages, appends the new one and installs the copy
                // rather than appending to the adapter's list. It then saves the message
                // asynchronously with no callback.
                ArrayList<ChatMessage> messages = new ArrayList<>(target_2.getMessages());
                messages.add(message);
                target_2.setMessageList(messages);
                ChatChannelsStore.saveMessageAsync(message, null);
                break;
            }
            case 2: {
                ChannelJoinFragment.showChannels((ChannelJoinFragment) target, (ChatChannel[])payload);
                break;
            }
            case 3: {
                ExpertChatChannelsFragment target_3 = (ExpertChatChannelsFragment) target;
                target_3.setChannels((List)payload);
                break;
            }
            case 4: {
                ExpertChatChannelsFragment target_4 = (ExpertChatChannelsFragment) target;
                // Case 4 receives the manager itself and reads its channels when the task runs,
                // not when the task was created.
                target_4.setChannels(((ExpertCoreManager)payload).getChannels());
                break;
            }
            case 5: {
                ExpertChatRoomFragment target_5 = (ExpertChatRoomFragment) target;
                // Case 5 sets the room's online flag from the update's active state.
                boolean active = ((ChatRoomCustomerUpdate)payload).isActive();
                target_5.setOnline(active);
                break;
            }
            case 6: {
                ChatRoomsFragment.setRooms((ChatRoomsFragment) target, (ArrayList)payload);
                break;
            }
            // Every type outside 0 to 6 ends here and is treated as a session list for
            // ExpertHomeFragment.
            default: {
                ExpertHomeFragment.onSessionsLoaded((ExpertHomeFragment) target, (List)payload);
                break;
            }
        }
    }
}
