package com.dorvano.network.socket;

import androidx.annotation.NonNull;

/**
 * SocketMessageListener represents an observer interface allowing external entities to be notified of messages that
 * are received from the backend.
 */
public interface SocketMessageListener
{
	/**
	 * Called with the manager that received the message, the event type and the parsed data, which
	 * is never null.
	 */
	void onMessage(final SocketManager2 socketManager, @NonNull SocketEventType eventType, @NonNull ReceivedData data);
}
