/*
 * Merges new chat messages into a list in place: each existing message whose id appears among the
 * new ones is removed, then all the new ones are appended, and TRUE is returned. For example, [a,
 * b, c] with a new message b2 carrying id b gives [a, c, b2].
 */
package com.dorvano.client.layout.fragments.common;

import java.util.HashSet;
import java.util.List;

import com.dorvano.data.ChatRoomMessage;

// Removes the messages that share an id with the given ones, then appends the given ones
public final class ReplaceItemsFunction implements java.util.function.Function
{
	public final List items; public final int capacity; public ReplaceItemsFunction(int capacity, List items) { this.capacity = capacity; this.items = items; }

	@SuppressWarnings("unchecked")
    @Override
	public final Object apply(Object data)
	{
		List<ChatRoomMessage> localRecords = (List<ChatRoomMessage>)data;

		HashSet<String> messageIds = new HashSet<>(capacity);

		List list = this.items;
		for(ChatRoomMessage record : (List<ChatRoomMessage>)list)
		{
			messageIds.add(record.getMessageId());
		}

		for(int i = 0; i < localRecords.size(); i++)
		{
			ChatRoomMessage record = localRecords.get(i);
			if(messageIds.contains(record.getMessageId()))
			{
				localRecords.remove(i);
				// Stepping i back after a removal keeps the shifted next element from being
				// skipped.
				i--;
			}
		}
		localRecords.addAll(list);
		return Boolean.TRUE;
	}
}
