package com.dorvano.client.layout.fragments.expert.adapters.sections;

import android.view.View;

import androidx.recyclerview.widget.v1_2;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.expert.ChannelSectionListener;
import com.dorvano.client.layout.fragments.expert.ExpertClickListener;
import com.dorvano.data.ChatChannel;

import java.util.ArrayList;
import java.util.List;

public final class PublicChannelSectionAdapter extends SectionAdapterBase {

    final String title;

    final List<ChatChannel> channels;

    private final PublicChannelSectionContract listener;

    public static void onItemClicked(PublicChannelSectionAdapter sectionAdapter, PublicChannelItemHolder itemHolder, ChatChannel chatChannel) {
        itemHolder.c();
        ((ChannelSectionListener) sectionAdapter.listener).onChannelSelected(chatChannel);
    }

    public static void onCreateChannelClicked(PublicChannelSectionAdapter sectionAdapter) {
        ((ChannelSectionListener) sectionAdapter.listener).onNewChannel();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public v1_2 createHeaderViewHolder(View view) {
        return new PublicChannelHeaderHolder(view);
    }

    @Override
    public v1_2 createItemViewHolder(View view) {
        return new PublicChannelItemHolder(view);
    }


    @Override

    public void bindHeaderViewHolder(v1_2 holder) {
        PublicChannelHeaderHolder headerHolder = (PublicChannelHeaderHolder) holder;
        headerHolder.getAddChannelLabel().setText(R.string.operators_create_new_public_channel);
        headerHolder.getDivider().setVisibility(8);
        headerHolder.getTitleLabel().setText(this.title);
        ExpertClickListener addChannelListener = new ExpertClickListener(3, this);
        headerHolder.getAddChannelImageView().setOnClickListener(addChannelListener);
        headerHolder.getAddChannelLabel().setOnClickListener(addChannelListener);
    }


    @Override

    public void bindItemViewHolder(v1_2 holder, int position) {
        PublicChannelItemHolder itemHolder = (PublicChannelItemHolder) holder;
        ChatChannel channel = this.channels.get(position);
        itemHolder.getTextLabel().setText(channel.getTopic());
        if (channel.getUnreadCount() > 0) {
            itemHolder.getBadgeView().setVisibility(0);
            itemHolder.getBadgeView().setText(String.valueOf(channel.getUnreadCount()));
        } else {
            itemHolder.getBadgeView().setVisibility(8);
        }
        itemHolder.getRootView().setOnClickListener(new SectionClickListener(1, this, itemHolder, channel));
    }

    public PublicChannelSectionAdapter(String title, ArrayList channels, ChannelSectionListener listener) {
        super(createConfig());
        this.title = title;
        this.channels = channels;
        this.listener = listener;
    }


    private static SectionConfigParams createConfig() {
        SectionConfig config = new SectionConfig();
        config.setItemLayoutId();
        config.setHeaderLayoutId();

        return new SectionConfigParams(config);
    }
}
