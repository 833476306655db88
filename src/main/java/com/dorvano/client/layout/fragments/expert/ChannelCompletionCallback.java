/*
 * Reports the end of a channel request to ExpertChatRoomFragment. Either outcome first calls
 * onRequestFinished with the stored channel. A result is also added to the fragment's message list
 * through ListAddFunction.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;

public final class ChannelCompletionCallback implements Blocks.SuccessBlock, Blocks.FailureBlock
{
	public final int mode;
	public final ExpertChatRoomFragment fragment;
	public final AgreementData channel;

	public ChannelCompletionCallback(final ExpertChatRoomFragment fragment, final AgreementData channel, final int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
		this.channel = channel;
	}

	@Override
	public void a_4(final Object message)
	{
		switch (mode)
		{
			case 0:
			{
				int chatId = ExpertChatRoomFragment.NO_ID;
				fragment.onRequestFinished(channel);
				fragment.updateMessageList(new ListAddFunction((ChatRoomMessage) message, 0));
				break;
			}
			default:
			{
				int chatId = ExpertChatRoomFragment.NO_ID;
				fragment.onRequestFinished(channel);
				fragment.updateMessageList(new ListAddFunction((ChatRoomMessage) message, 1));
				break;
			}
		}
	}

	@Override
	public void i(final Throwable error)
	{
		switch (mode)
		{
			case 1:
			{
				int chatId = ExpertChatRoomFragment.NO_ID;
				fragment.onRequestFinished(channel);
				break;
			}
			default:
			{
				int chatId = ExpertChatRoomFragment.NO_ID;
				fragment.onRequestFinished(channel);
				break;
			}
		}
	}
}
