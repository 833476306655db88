/*
 * Reacts to a channel event for the chat channel fragment, with the kind fixed at construction
 * picking the branch. Kind 0 shows the deletion message and kind 1 pops the back stack. Every
 * other kind shows the kick message, and both messages name the stored channel id.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Objects;

public final class ChannelNotifyRunnable implements Runnable {

    /**
     * In kind 1 this is compared with the owner's current channel, so an event for a channel the
     * fragment no longer shows does nothing.
     */
    public final String channelId;

    public final ExpertChatChannelFragment owner;

    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {

            case 0:
                String channelId = this.channelId;
                owner.showChannelError(R.string.channel_delete_notification, channelId);
                return;


            case 1:
                ExpertChatChannelFragment channelFragment = this.owner;

                ChatChannel chatChannel = channelFragment.getChannel();

                if (chatChannel == null) {
                    return;
                }

                String channelId1 = chatChannel.getChannelId();

                // Objects.equals keeps a null id on either side from throwing, and two null ids
                // count as a match.
                if (!Objects.equals(channelId1, this.channelId)) {
                    return;
                }

                Object activity = Utilities.b(ExpertActivity.class, channelFragment.getActivity());

                if (activity != null) {
                    ExpertActivity expertActivity = (ExpertActivity) activity;

                    FragmentStackController stackController = expertActivity.backStack;


                    // A missing ExpertActivity or a missing back stack ends the run quietly
                    // without popping.
                    if (stackController != null) {
                        stackController.popTop();
                        return;
                    }
                }

                return;

            default:
                channelId = this.channelId;
                owner.showChannelError(R.string.channel_kick_notification, channelId);
        }
    }


    public ChannelNotifyRunnable(ExpertChatChannelFragment owner, String channelId, int kind) {

        this.kind = kind;
        this.owner = owner;

        this.channelId = channelId;

    }
}
