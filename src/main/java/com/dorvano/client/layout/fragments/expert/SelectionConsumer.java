/*
 * Looks up a chat message in the collection passed to a_4 and reports the result, with the mode
 * deciding how target, key and the argument are read. Mode 0 gets a message from a map by key and
 * passes it, or null if absent, to the hook's b. Mode 1 scans a list for the first message whose
 * id equals the key and passes only a match. Any other mode stores in target[0] whether the list
 * contains the key message.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SelectionConsumer implements Blocks.BlockWithObject
{
    public SelectionConsumer(String messageId, Hook hook)
    {
        // The two-argument form always sets mode 1, the list scan.
        mode = 1;
        this.key = messageId;
        this.target = hook;
    }

    @Override
    public final void a_4(Object action)
    {
        switch (mode)
        {
            case 0:
            {
                Hook saved = (Hook) target;
                String code = (String) key;
                Map<String, ChatRoomMessage> messages = (Map<String, ChatRoomMessage>) action;
                int noId = ExpertChatRoomFragment.NO_ID;
                ChatRoomMessage selected = messages.get(code);
                saved.b(selected);
                break;
            }
            case 1:
                String selection = (String) key;
                Hook saved = (Hook) target;
                int noId1 = ExpertChatRoomFragment.NO_ID;
                for (ChatRoomMessage message : (List<ChatRoomMessage>) action)
                {
                    // Objects.equals lets a null id match a null key; the scan stops at the first
                    // match, and with no match the hook is never called.
                    if (Objects.equals(message.getMessageId(), selection))
                    {
                        saved.b(message);
                        break;
                    }
                }
                break;
            default:
                // Here target must be a boolean array with at least one element, and its first
                // slot receives the answer.
                boolean[] result = (boolean[]) target;
                ChatRoomMessage value = (ChatRoomMessage) key;
                int noId2 = ExpertChatRoomFragment.NO_ID;
                result[0] = ((List<ChatRoomMessage>) action).contains(value);
        }
    }

    public SelectionConsumer(Object target, int position, Object key)
    {
        this.mode = position;
        this.target = target;
        this.key = key;
    }

    public final int mode;
    public final Object target;
    public final Object key;
}
