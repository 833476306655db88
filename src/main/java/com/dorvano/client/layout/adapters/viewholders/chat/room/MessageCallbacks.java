/*
 * Host callbacks that a message row uses to scroll to a message or toggle its menu.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import com.dorvano.data.ChatRoomMessage;

public interface MessageCallbacks
{
	void scrollToMessage(ChatRoomMessage passedValue);

	boolean showMessageMenu(ChatRoomMessage passedValueMsg, boolean passedValueScroll);
}
