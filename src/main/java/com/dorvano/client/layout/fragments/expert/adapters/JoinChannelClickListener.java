/*
 * Click listener for one channel row; it forwards the tap, with the channel it was created for, to
 * JoinChannelAdapter.showJoinConfirmation.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.view.View;

import com.dorvano.data.ChatChannel;

public final class JoinChannelClickListener implements View.OnClickListener {
    public final JoinChannelAdapter adapter;
    public final ChatChannel channel;

    public JoinChannelClickListener(JoinChannelAdapter adapter, ChatChannel channel) {
        this.adapter = adapter;
        this.channel = channel;
    }

    @Override
    public void onClick(View v) {
        JoinChannelAdapter.showJoinConfirmation(adapter, channel);
    }

}
