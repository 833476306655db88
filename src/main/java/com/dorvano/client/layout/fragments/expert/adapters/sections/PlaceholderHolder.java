package com.dorvano.client.layout.fragments.expert.adapters.sections;

import android.view.View;

import androidx.recyclerview.widget.v1_2;

public final class PlaceholderHolder extends v1_2 {

    public PlaceholderHolder(View view) {
        super(view);
    }
}
