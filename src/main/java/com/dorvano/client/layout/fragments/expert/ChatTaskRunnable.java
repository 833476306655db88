package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.dorvano.client.glasses.R;

/**
 * Mode 0 reloads the chat. Mode 1 goes back through the activity's back dispatcher, if there is an
 * activity. Any other mode shows a download-failed toast when isAdded() holds.
 */
public final class ChatTaskRunnable implements Runnable
{
	public final int mode;
	public final ExpertChatRoomFragment fragment;

	public ChatTaskRunnable(final ExpertChatRoomFragment fragment, final int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
			{
				fragment.downloadMessages();
				break;
			}
			case 1:
			{
				FragmentActivity activity = fragment.getActivity();
				if (activity != null)
				{
					int chatId = ExpertChatRoomFragment.NO_ID;
					activity.getOnBackPressedDispatcher().onBackPressed();
				}
				break;
			}
			default:
			{
				int chatId = ExpertChatRoomFragment.NO_ID;
				if (fragment.isAdded())
				{
					Context context = fragment.getContext();
					Toast.makeText(context, R.string.operator_user_chat_download_failed, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
}
