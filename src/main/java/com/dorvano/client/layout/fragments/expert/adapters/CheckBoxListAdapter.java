/*
 * Shows contact entries as check-box rows and records which entries are ticked in a set keyed by
 * the item objects themselves. Each holder's listener adds or removes its row's item in that set.
 * Binding restores each tick from the set, so recycled rows show the right state. Items must be
 * ContactEntry instances, because binding casts them to read the label.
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CheckBoxListAdapter extends RecyclerView.Adapter {

    public final List<Object> items;
    private final Context context;
    @SuppressWarnings("FieldCanBeLocal") private final Integer iconRes;
    @SuppressWarnings("FieldCanBeLocal") private final View.OnClickListener iconClickListener;
    @SuppressWarnings("FieldCanBeLocal") private ItemActionListener listener;
    /**
     * Membership relies on the items' equals and hashCode, so equal items share one tick state.
     */
    public final Set<Object> selected = new HashSet<>();

    public CheckBoxListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        this.iconRes = null;
        this.iconClickListener = null;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        int layout = R.layout.checkbox_view_item;
        // attachToRoot is false so that RecyclerView attaches the row itself.
        View view = inflater.inflate(layout, parent,false);
        return new CheckBoxViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CheckBoxViewHolder casted = (CheckBoxViewHolder)holder;
        Object item = this.items.get(position);
        boolean selected = this.selected.contains(item);
        casted.checkBox.setChecked(selected);
        casted.checkBox.setText(((ContactEntry)item).getLabel());

        if (this.iconRes != null) {
            CheckBoxViewHolder.getRightIcon(casted).setImageResource(this.iconRes);
            CheckBoxViewHolder.getRightIcon(casted).setOnClickListener(this.iconClickListener);
        }

    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

}
