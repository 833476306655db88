/*
 * Holds a single-title row and finds its title view once at creation; the static getter lets
 * JoinChannelAdapter set the text.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;


import com.swmansion.worklets.R;

public final class TitleViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;

    public TitleViewHolder(View itemView) {
        super(itemView);
        int id = R.id.title;
        this.title = itemView.findViewById(id);
    }

    public static TextView getTitle(TitleViewHolder self) {
        return self.title;
    }

}
