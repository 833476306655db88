/*
 * Reacts to taps in the private channel section. A chosen channel opens its
 * ExpertChatChannelFragment, as in the public section, while the new-channel action opens an
 * ExpertSelectionFragment. Both are pushed through ExpertChatChannelsFragment.notifyActivity.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionContract;
import com.dorvano.data.ChatChannel;

import android.os.Bundle;

// Private channel list selection listener for section adapter
public final class PrivateSectionListener implements ChannelSectionContract {
    final ExpertChatChannelsFragment fragment;

    public PrivateSectionListener(ExpertChatChannelsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onChannelSelected(ChatChannel channel) {
        ExpertChatChannelFragment next = ExpertChatChannelFragment.newInstance(channel);
        ExpertChatChannelsFragment.notifyActivity(this.fragment, next);
    }

    public final void onNewChannel() {
        final ExpertChatChannelsFragment fragment = this.fragment;
        // Add new fragment "ExpertSelectionFragment".
        ExpertSelectionFragment next = new ExpertSelectionFragment();
        Bundle bundle = new Bundle();
        // The selection fragment gets "modeSave" set to false in its arguments. setArguments is
        // called before the push, while the fragment is still unattached.
        bundle.putBoolean("modeSave", false);
        next.setArguments(bundle);
        ExpertChatChannelsFragment.notifyActivity(fragment, next);
    }
}
