package com.dorvano.client.layout.fragments.expert.adapters.sections;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.dorvano.client.glasses.R;

public final class ChannelHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView titleLabel;

    private final ImageView addChannelImageView;

    private final TextView addChannelLabel;

    public final TextView getTitleLabel() {
        return this.titleLabel;
    }

    public final ImageView getAddChannelImageView() {
        return this.addChannelImageView;
    }

    public final TextView getAddChannelLabel() {
        return this.addChannelLabel;
    }

    public ChannelHeaderHolder(View view) {
        super(view);
        this.titleLabel = (TextView) view.findViewById(R.id.title_label);
        this.addChannelImageView = (ImageView) view.findViewById(R.id.add_channel_image_view);
        this.addChannelLabel = (TextView) view.findViewById(R.id.add_channel_label);
    }
}
