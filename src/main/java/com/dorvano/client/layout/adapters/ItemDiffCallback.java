/*
 * Tells DiffUtil how two Company lists differ. Two entries are the same item when the Company
 * objects are equal under Objects.equals, and their contents match when their names are equal.
 */
package com.dorvano.client.layout.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.dorvano.data.Company;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ItemDiffCallback extends DiffUtil.Callback {

    public final List<Company> newItems;
    public final List<Company> oldItems;

    /**
     * Unlike ChatItemDiffCallback, this constructor takes the new list first and the old list
     * second.
     */
    public ItemDiffCallback(List<Company> newItems, ArrayList<Company> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        return Objects.equals(newItems.get(newItemPosition), oldItems.get(oldItemPosition));
    }

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        // Two null names count as equal; a null Company element here would throw.
        return Objects.equals(newItems.get(newItemPosition).name, oldItems.get(oldItemPosition).name);
    }
}
