/*
 * Runs one chat room update on the fragment, chosen by action. Action 0 refreshes the writing
 * text, 1 applies adapter rows, 2 sets typing to false and 3 refreshes the quote; any other value
 * clears the composer. Cases 0 and 1 do nothing unless the fragment is started and the needed
 * binding or adapter exists.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.layout.adapters.ChatRoomAdapter;

// Runnable that performs one of several chat room updates on the fragment
public final class ChatTask implements Runnable
{
	public ChatTask(BaseChatRoomFragment fragment, int action) { this.action = action; this.fragment = fragment; }

	@Override
	public final void run()
	{
		switch(this.action)
		{
			case 2:
			{
				BaseChatRoomFragment fragment = this.fragment; fragment.setTyping(false);
				break;
			}
			// The default sits among the cases but still catches only values other than 0 to 3.
			default:
				this.fragment.clearComposer();
				break;
			case 3:
				BaseChatRoomFragment.refreshQuote(this.fragment);
				break;
			case 1:
			{
				BaseChatRoomFragment fragment = this.fragment;
				if(fragment.isStarted())
				{
					ChatRoomAdapter chatAdapter = fragment.adapter;
					if(chatAdapter != null)
					{
						BaseChatRoomFragment.applyRows(fragment, chatAdapter);
					}
				}
				break;
			}
			case 0:
			{
				BaseChatRoomFragment fragment = this.fragment;
				if(fragment.isStarted())
				{
					ChatComposerBinding chatComposer = fragment.binding;
					if(chatComposer != null)
					{
						BaseChatRoomFragment.updateWritingText(fragment, chatComposer);
					}
				}
				break;
			}
		}
	}

	public final int action;
	public final BaseChatRoomFragment fragment;
}
