/*
 * Holds one check-box row and wires its check box, once at creation, to a SelectionChangeListener
 * that updates the adapter's selection set.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;


import com.dorvano.client.glasses.R;

public final class CheckBoxViewHolder extends RecyclerView.ViewHolder {

    public final CheckBox checkBox;
    private final ImageView rightIcon;

    /**
     * Package-private so SelectionChangeListener can reach the adapter's items and selection set.
     */
    final CheckBoxListAdapter owner;

    public CheckBoxViewHolder(CheckBoxListAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        this.checkBox = itemView.findViewById(R.id.check_box);
        this.rightIcon = itemView.findViewById(R.id.ivRight);
        this.checkBox.setOnCheckedChangeListener(new SelectionChangeListener(this));
    }

    /**
     * This static accessor lets the adapter set the private right icon.
     */
    public static ImageView getRightIcon(CheckBoxViewHolder self) {
        return self.rightIcon;
    }

}
