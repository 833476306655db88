/*
 * Reacts to taps in the public channel section: a chosen channel opens an
 * ExpertChatChannelFragment for it, and the new-channel action opens a ChannelJoinFragment. Both
 * are pushed onto the host's stack through ExpertChatChannelsFragment.notifyActivity.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.fragments.expert.adapters.sections.PublicChannelSectionContract;
import com.dorvano.data.ChatChannel;

// Public channel list selection listener for section adapter
public final class ChannelSectionListener implements PublicChannelSectionContract {
    /**
     * Fragment whose activity receives the pushed fragments.
     */
    final ExpertChatChannelsFragment fragment;

    public ChannelSectionListener(ExpertChatChannelsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onChannelSelected(ChatChannel channel) {
        ExpertChatChannelFragment next = ExpertChatChannelFragment.newInstance(channel);
        ExpertChatChannelsFragment.notifyActivity(this.fragment, next);
    }

    public final void onNewChannel() {
        ChannelJoinFragment join = new ChannelJoinFragment();
        ExpertChatChannelsFragment.notifyActivity(this.fragment, join);
    }
}
