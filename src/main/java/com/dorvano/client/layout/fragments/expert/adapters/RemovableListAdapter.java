/*
 * Base adapter for contact rows, each with a title plus admin, right and delete icons. It creates
 * RemovableViewHolder rows, whose click listeners read the three handlers through the static
 * getters here. bindItem fills the shared parts of a row, and subclasses add their own rules after
 * it. Items must be ContactEntry objects, because bindItem casts each one to read its label.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dorvano.client.glasses.R;
import com.dorvano.data.ContactEntry;

import java.util.List;

public abstract class RemovableListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ItemOwnerHandler ownerHandler;
    private final ListCallback callback;
    private final Integer iconRes;
    /**
     * Public and mutable, because DeferredActionBlock removes entries from it directly before
     * refreshing.
     */
    public final List<Object> items;
    private final ItemActionHandler actionHandler;

    public RemovableListAdapter(Context context, List<Object> items, ItemActionHandler actionHandler, ItemOwnerHandler ownerHandler, Integer iconRes, ListCallback callback) {
        this.context = context;
        this.items = items;
        this.ownerHandler = ownerHandler;
        this.actionHandler = actionHandler;
        this.callback = callback;
        int defaultRes;
        // A null icon falls back to the transparent color resource, so bindItem always has a valid
        // id to pass to setImageResource.
        if (iconRes == null) {
            defaultRes = android.R.color.transparent;
            iconRes = defaultRes;
        }
        this.iconRes = iconRes;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        int layout = R.layout.removable_view_item;
        View view = inflater.inflate(layout, parent,false);
        return new RemovableViewHolder(this, view);
    }

    /**
     * Subclasses call this from their own onBindViewHolder before applying their icon rules.
     */
    public void bindItem(RemovableViewHolder holder, int position) {
        Object item = this.items.get(position);
        holder.title.setText(((ContactEntry)item).getLabel());

        holder.rightIcon.setImageResource(this.iconRes);

    }

    public static ItemOwnerHandler getOwnerHandler(RemovableListAdapter self) {
        return self.ownerHandler;
    }

    public static ItemActionHandler getActionHandler(RemovableListAdapter self) {
        return self.actionHandler;
    }

    public static ListCallback getCallback(RemovableListAdapter self) {
        return self.callback;
    }

}
