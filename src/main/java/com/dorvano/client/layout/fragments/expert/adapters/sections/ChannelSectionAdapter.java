package com.dorvano.client.layout.fragments.expert.adapters.sections;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;


import com.dorvano.client.layout.fragments.expert.ExpertClickListener;
import com.dorvano.client.layout.fragments.expert.PrivateSectionListener;
import com.dorvano.data.ChatChannel;

import java.util.ArrayList;
import java.util.List;

public final class ChannelSectionAdapter extends SectionModel {

    final String title;

    final List<ChatChannel> channels;

    private final ChannelSectionContract listener;

    public static void onItemClicked(ChannelSectionAdapter sectionAdapter, ChannelItemHolder itemHolder, ChatChannel chatChannel) {
        itemHolder.getBindingAdapterPosition();
        ((PrivateSectionListener) sectionAdapter.listener).onChannelSelected(chatChannel);
    }

    public static void onAddChannelClicked(ChannelSectionAdapter sectionAdapter) {
        ((PrivateSectionListener) sectionAdapter.listener).onNewChannel();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new ChannelHeaderHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ChannelItemHolder(view);
    }


    @Override

    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ChannelHeaderHolder headerHolder = (ChannelHeaderHolder) holder;
        headerHolder.getTitleLabel().setText(this.title);
        ExpertClickListener addChannelListener = new ExpertClickListener(2, this);
        headerHolder.getAddChannelImageView().setOnClickListener(addChannelListener);
        headerHolder.getAddChannelLabel().setOnClickListener(addChannelListener);
    }


    @Override

    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelItemHolder itemHolder = (ChannelItemHolder) holder;
        ChatChannel channel = this.channels.get(position);
        itemHolder.getTextLabel().setText(channel.getTopic());
        if (channel.getUnreadCount() > 0) {
            itemHolder.getBadgeView().setVisibility(0);
            itemHolder.getBadgeView().setText(String.valueOf(channel.getUnreadCount()));
        } else {
            itemHolder.getBadgeView().setVisibility(8);
        }
        itemHolder.getRootView().setOnClickListener(new SectionClickListener(0, this, itemHolder, channel));
    }

    public ChannelSectionAdapter(String title, ArrayList channels, PrivateSectionListener listener) {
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
