/*
 * Holds one removable contact row and gives each of its three icons a RowClickListener: 0 for the
 * admin icon, 1 for the right icon and 2 for the delete icon.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.swmansion.worklets.R;

public final class RemovableViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    /**
     * Protected, which includes package access, so EditableListAdapter can enable and hide these
     * icons per row.
     */
    protected final ImageView adminIcon, rightIcon, deleteIcon;

    /**
     * Package-private so RowClickListener and DeferredActionBlock can reach the adapter's items
     * and handlers.
     */
    final RemovableListAdapter owner;

    public RemovableViewHolder(RemovableListAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        this.title = itemView.findViewById(R.id.title);
        this.adminIcon = itemView.findViewById(com.dorvano.client.glasses.R.id.ivAdmin);
        adminIcon.setOnClickListener(new RowClickListener(this, 0));
        this.rightIcon = itemView.findViewById(com.dorvano.client.glasses.R.id.ivRight);
        this.rightIcon.setOnClickListener(new RowClickListener(this, 1));
        this.deleteIcon = itemView.findViewById(com.dorvano.client.glasses.R.id.ivDelete);
        this.deleteIcon.setOnClickListener(new RowClickListener(this, 2));
    }

}
