package com.dorvano.client.layout.fragments.common;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import com.dorvano.data.ChatRoomMessage;

/**
 * List operation (BaseChatRoomFragment.updateMessages) that hands the loaded message with the given
 * id to update and reports its answer; without such a message nothing changes.
 **/
public final class KeyedUpdate implements Function
{
	public final String key; public final Function update;
	public KeyedUpdate(String key, Function update) { this.key = key; this.update = update; }

	@SuppressWarnings("unchecked")
	@Override
	public final Object apply(Object data)
	{
		for (ChatRoomMessage message : (List<ChatRoomMessage>) data)
		{
			if (Objects.equals(message.getMessageId(), key))
			{
				return update.apply(message);
			}
		}
		return Boolean.FALSE;
	}
}
