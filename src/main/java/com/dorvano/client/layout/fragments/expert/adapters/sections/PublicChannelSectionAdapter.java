package com.dorvano.client.layout.fragments.expert.adapters.sections;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;


import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.expert.ChannelSectionListener;
import com.dorvano.client.layout.fragments.expert.ExpertClickListener;
import com.dorvano.data.ChatChannel;

import java.util.ArrayList;
import java.util.List;

public final class PublicChannelSectionAdapter extends SectionModel {

    final String title;

    final List<ChatChannel> channels;

    private final PublicChannelSectionContract listener;

    public static void onItemClicked(PublicChannelSectionAdapter sectionAdapter, PublicChannelItemHolder itemHolder, ChatChannel chatChannel) {
        itemHolder.getBindingAdapterPosition();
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
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new PublicChannelHeaderHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new PublicChannelItemHolder(view);
    }


    @Override

    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        PublicChannelHeaderHolder headerHolder = (PublicChannelHeaderHolder) holder;
        headerHolder.getAddChannelLabel().setText(R.string.operators_create_new_public_channel);
        headerHolder.getDivider().setVisibility(8);
        headerHolder.getTitleLabel().setText(this.title);
        ExpertClickListener addChannelListener = new ExpertClickListener(3, this);
        headerHolder.getAddChannelImageView().setOnClickListener(addChannelListener);
        headerHolder.getAddChannelLabel().setOnClickListener(addChannelListener);
    }


    @Override

    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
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
