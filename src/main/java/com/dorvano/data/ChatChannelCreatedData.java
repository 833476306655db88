/*
 * Immutable result of creating a chat channel: the channel together with a map of errors keyed by
 * string, both fixed at construction and read back through getters.
 */
package com.dorvano.data;

import java.util.HashMap;
import java.util.Map;

import com.dorvano.roots.BaseLoggable;

public final class ChatChannelCreatedData extends BaseLoggable
{

    private final ChatChannel channel;
    private final Map<String, com.syvonia.jfkit.data.Error> errors;


    public ChatChannelCreatedData(ChatChannel channel,
                                  HashMap<String, com.syvonia.jfkit.data.Error> errors)
    {
        this.channel = channel;
        // The caller's map is stored as given, not copied.
        this.errors = errors;
    }


    @Override
    public String getLogTagPrefix()
    {
        return "ChatChannelCreatedData";
    }


    public ChatChannel getChannel()
    {
        return channel;
    }


    public Map<String, com.syvonia.jfkit.data.Error> getErrors()
    {
        return errors;
    }
}
