package com.dorvano.client.layout.fragments.expert.adapters.sections;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;


public final class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View view) {
        super(view);
    }
}
