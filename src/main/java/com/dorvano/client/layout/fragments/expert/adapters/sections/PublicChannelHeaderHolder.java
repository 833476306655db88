package com.dorvano.client.layout.fragments.expert.adapters.sections;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.dorvano.client.glasses.R;

public final class PublicChannelHeaderHolder extends RecyclerView.ViewHolder {

    private final View divider;

    private final TextView titleLabel;

    private final ImageView addChannelImageView;

    private final TextView addChannelLabel;

    public final View getDivider() {
        return this.divider;
    }

    public final TextView getTitleLabel() {
        return this.titleLabel;
    }

    public final ImageView getAddChannelImageView() {
        return this.addChannelImageView;
    }

    public final TextView getAddChannelLabel() {
        return this.addChannelLabel;
    }

    public PublicChannelHeaderHolder(View view) {
        super(view);
        this.divider = view.findViewById(R.id.divider);
        this.titleLabel = (TextView) view.findViewById(R.id.title_label);
        this.addChannelImageView = (ImageView) view.findViewById(R.id.add_channel_image_view);
        this.addChannelLabel = (TextView) view.findViewById(R.id.add_channel_label);
    }
}
