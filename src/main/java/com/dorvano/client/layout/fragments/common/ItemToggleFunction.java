/*
 * Edits a list of chat messages in place, chosen by action. Action 0 removes the message and
 * returns whether it was present. Action 1 replaces the first message with the same message id, or
 * appends the item when none matches. Any other value appends. Every action other than 0 returns
 * TRUE.
 */
package com.dorvano.client.layout.fragments.common;

import java.util.List;
import java.util.Objects;

import com.dorvano.data.ChatRoomMessage;

/**
 * List operation that removes, replaces or appends a chat message
 **/
public final class ItemToggleFunction implements java.util.function.Function
{
	public final ChatRoomMessage item; public final int action;
	public ItemToggleFunction(ChatRoomMessage item, int action) { this.action = action; this.item = item; }

	@SuppressWarnings("unchecked")
	@Override
	public final Object apply(Object data)
	{
		List<ChatRoomMessage> list = (List<ChatRoomMessage>)data;

		ChatRoomMessage item = this.item;
		switch(this.action)
		{
			case 0:
			{
				boolean found = false;
				if(list.contains(item))
				{
					list.remove(item);
					found = true;
				}
				return found;
			}
			case 1:
			{
				String messageId = item.getMessageId();

				boolean found = false;
				for(int i = 0; i < list.size(); i++)
				{
					ChatRoomMessage otherItem = list.get(i);
					// For example, with list ids [a, b], an item with id b replaces index 1, while
					// an item with id c gives [a, b, c].
					if(Objects.equals(otherItem.getMessageId(), messageId))
					{
						list.set(i, item);
						found = true;
						break;
					}
				}
				if(!found)
				{
					list.add(item);
				}
				break;
			}
			default:
				list.add(item);
				break;
		}
		return Boolean.TRUE;
	}
}
