/*
 * Function that appends the message given at construction to the list it is applied to and then
 * returns true. All three mode branches add the same item, so the mode does not change the
 * outcome. The argument must be a List of messages, and a null argument throws
 * NullPointerException.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.data.ChatRoomMessage;

import java.util.List;
import java.util.function.Function;

public final class ListAddFunction implements Function
{
    public ListAddFunction(ChatRoomMessage item, int position)
    {

        mode = position;
        this.item = item;
    }

    @Override
    public final Object apply(Object result)
    {
        switch (mode)
        {
            case 0:
                ChatRoomMessage item = this.item;
                int temp = ExpertChatRoomFragment.NO_ID;
                ((List<ChatRoomMessage>) result).add(item);
                break;
            case 1:
                final ChatRoomMessage item1 = this.item;
                int temp1 = ExpertChatRoomFragment.NO_ID;
                ((List<ChatRoomMessage>) result).add(item1);
                break;
            default:
                int temp2 = ExpertChatRoomFragment.NO_ID;
                ((List<ChatRoomMessage>) result).add(this.item);
        }

        // The result is always true, whatever the list's own add call returned.
        return true;
    }

    public final int mode;

    public final ChatRoomMessage item;
}
