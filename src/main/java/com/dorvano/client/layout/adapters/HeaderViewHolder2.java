/*
 * Holds a section header row for AssistanceQueueAdapter. It looks up the count label and the title
 * label once, so binding sets the section size and title without searching the views again.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;


import com.dorvano.client.glasses.R;

public final class HeaderViewHolder2 extends RecyclerView.ViewHolder {
    private final TextView lengthLabel;
    private final TextView titleLabel;

    public HeaderViewHolder2(View view) {
        super(view);
        this.lengthLabel = (TextView) view.findViewById(R.id.length_label);
        this.titleLabel = (TextView) view.findViewById(R.id.title_label);
    }

    public final TextView getLengthLabel() {
        return this.lengthLabel;
    }

    public final TextView getTitleLabel() {
        return this.titleLabel;
    }
}
