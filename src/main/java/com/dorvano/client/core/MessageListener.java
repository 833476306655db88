package com.dorvano.client.core;

import com.dorvano.data.ChatRoomMessage;

/**
 * Receives a chat message opened from a chat alert.
 */
public interface MessageListener {
    /**
     * Called with the alert's message when its open action runs and the current activity
     * implements this interface.
     */
    void onMessageReady(ChatRoomMessage message);
}
