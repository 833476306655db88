/*
 * Optional observer hooks for online changes and incoming chat messages; both default to no-ops,
 * so implementers override only what they need.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatRoomMessage;

public interface ManagerObserver
{
    default void onOnlineChanged(ServerConnectionManager manager, boolean online)
    {
    }

    default void onMessageReceived(ServerConnectionManager manager,
                                   ChatRoomMessage message, String sender, boolean local)
    {
    }
}
