package com.dorvano.data;

import app.device.JsonUtils;

import org.json.JSONObject;

/**
 A representation of message and user counters together with an updated chat
 */
@SuppressWarnings("unused")
public final class ProfileInfo
{
    /**
     Returns an instance from its JSON equivalent.
     
     @param json
     a JSON object conforming to this object's structure
     
     @return a new, non-{@code null} value
     */
    public static ProfileInfo fromJson(JSONObject json)
    {
        ProfileInfo info = new ProfileInfo();
        
        // The message and user counters are read with defaults.
        info.numMessages = JsonUtils.optIntOrDefault("num_msgs", json);
        
        info.numUsers = JsonUtils.optIntOrDefault("num_users", json);
        
        // the updated chat is embedded as a JSON string
        info.updatedChat = ChatSummary.fromJson(JsonUtils.parseObject(JsonUtils.getStringOrDefault(json,
                                                                                                   "updatedChat",
                                                                                                   null)));
        
        // updatedChat is null whenever the embedded string yields no object, since
        // ChatSummary.fromJson returns null for null input.
        return info;
    }
    
    /*Properties*/
    
    @SuppressWarnings("FieldCanBeLocal")
    private Integer numUsers;
    
    private Integer numMessages;
    
    private ChatSummary updatedChat;
    
    public Integer getNumMessages() { return numMessages; }
    
    public ChatSummary getUpdatedChat() { return updatedChat; }

    /** The users counter, as the expert's users tab badge shows it. */
    public Integer getCount() { return numUsers; }
}
