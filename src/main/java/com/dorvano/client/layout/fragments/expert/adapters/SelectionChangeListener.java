/*
 * Keeps the owning adapter's selection set in step with one row's check box: checking adds the
 * row's item and unchecking removes it.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.widget.CompoundButton;

public final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final CheckBoxViewHolder adapter;

    public SelectionChangeListener(CheckBoxViewHolder adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean status) {
        // The item is looked up by the row's current binding position rather than stored at
        // creation, so a recycled row updates the item it now shows.
        int p = this.adapter.getBindingAdapterPosition();
        Object e = this.adapter.owner.items.get(p);
        if (status) {
            this.adapter.owner.selected.add(e);
        } else {
            this.adapter.owner.selected.remove(e);
        }
    }

}
