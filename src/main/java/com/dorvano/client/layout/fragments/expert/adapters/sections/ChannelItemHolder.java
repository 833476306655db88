package com.dorvano.client.layout.fragments.expert.adapters.sections;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;


import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.helpers.BadgeView;

public final class ChannelItemHolder extends RecyclerView.ViewHolder {

    private final View rootView;

    private final TextView textLabel;

    private final BadgeView badgeView;

    public final View getRootView() {
        return this.rootView;
    }

    public final TextView getTextLabel() {
        return this.textLabel;
    }

    public final BadgeView getBadgeView() {
        return this.badgeView;
    }

    public ChannelItemHolder(View view) {
        super(view);
        this.rootView = view;
        this.textLabel = (TextView) view.findViewById(R.id.text_label);
        this.badgeView = (BadgeView) view.findViewById(R.id.badge_view);
    }
}
