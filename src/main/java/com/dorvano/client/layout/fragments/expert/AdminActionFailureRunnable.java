/*
 * Shows a short toast on the fragment's context after an admin action fails. Mode 0 reports a
 * failed kick, and any other mode reports a failed admin toggle.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.widget.Toast;

public final class AdminActionFailureRunnable implements Runnable
{
	public final int mode;
	public final ChannelInfoFragment fragment;

	public AdminActionFailureRunnable(final ChannelInfoFragment fragment, final int mode)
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
				Toast.makeText(fragment.getContext(), "Kick failed.", Toast.LENGTH_SHORT).show();
				break;
			}
			default:
			{
				Context context = fragment.getContext();
				Toast.makeText(context, "Toggle admin failed.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
