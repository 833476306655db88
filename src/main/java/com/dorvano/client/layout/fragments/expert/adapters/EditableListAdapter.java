/*
 * Extends the removable contact list with per-row rules for three icons. The rules depend on
 * whether deleting is allowed, whether admin icons are shown, and whether the row belongs to the
 * current user. The base bindItem sets the label and icon image first. This method then enables,
 * shows or hides the delete, admin and right icons.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;


import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.data.ContactEntry;

import java.util.List;

public final class EditableListAdapter extends RemovableListAdapter {
    private final boolean deletable;
    private final boolean adminVisible;
    private final String currentUserId;

    public EditableListAdapter(Context context, boolean deletable, boolean adminVisible, String userId, List<Object> list, ItemActionHandler listener, FragmentCallbacks handler, Integer iconRes, FragmentCallbacks callback) {
        super(context, list, listener, handler, iconRes, callback);
        this.deletable = deletable;
        this.adminVisible = adminVisible;
        this.currentUserId = userId;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RemovableViewHolder holder = (RemovableViewHolder) viewHolder;
        super.bindItem(holder, position);

        ContactEntry item = (ContactEntry) this.items.get(position);
        // The current user's own row never gets an enabled delete, admin or right icon; even with
        // deletable true, that row's delete icon is disabled and invisible.
        boolean self = item.getId().equals(this.currentUserId);

        holder.deleteIcon.setEnabled(this.deletable && !self);
        // INVISIBLE keeps the icon's space in the row, unlike the GONE used for the admin icon
        // below.
        holder.deleteIcon.setVisibility(holder.deleteIcon.isEnabled() ? View.VISIBLE : View.INVISIBLE);

        holder.adminIcon.setEnabled(this.deletable && !self);
        holder.adminIcon.setSelected(item.isAdmin());
        holder.adminIcon.setVisibility(this.adminVisible ? View.VISIBLE : View.GONE);

        holder.rightIcon.setEnabled(!TextUtils.isEmpty(item.getCode()) && !self);
        holder.rightIcon.setVisibility(holder.rightIcon.isEnabled() ? View.VISIBLE : View.INVISIBLE);

    }

}
