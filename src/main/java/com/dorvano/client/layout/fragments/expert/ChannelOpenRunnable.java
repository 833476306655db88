/*
 * Runs on the UI thread after a channel request. Kind 0 pushes a ChannelInfoFragment for the
 * channel onto the ExpertActivity back stack, and any other kind shows the enter-failed error for
 * the channel's id on the fragment.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.utilities.Utilities;

import androidx.fragment.app.Fragment;

public final class ChannelOpenRunnable implements Runnable {

    public final int kind;
    public final ExpertChatChannelFragment fragment;
    public final ChatChannel channel;

    public ChannelOpenRunnable(final ExpertChatChannelFragment fragment, final ChatChannel channel, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.channel = channel;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // When this yields null, nothing is pushed and no error is shown.
                final ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class, this.fragment.getActivity());
                if (activity != null) {
                    final FragmentStackController navigator = activity.backStack;
                    final Fragment newFragment = new ChannelInfoFragment();
                    final Bundle arguments = new Bundle();
                    // The channel travels as a Parcelable under the key channel, the same key that
                    // ExpertSelectionFragment.getChannel reads.
                    arguments.putParcelable("channel", this.channel);
                    newFragment.setArguments(arguments);
                    navigator.push(newFragment);
                }
            }
            break;

            default: {
                // Only the id is passed on, with channel_enter_failed as the text; this branch
                // reads channel, so it needs a non-null one.
                final String channelID = this.channel.getChannelId();
                this.fragment.showChannelError(R.string.channel_enter_failed, channelID);
            }
            break;
        }
    }
}
