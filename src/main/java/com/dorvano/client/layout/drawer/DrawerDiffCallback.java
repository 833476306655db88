/*
 * DiffUtil callback that DrawerAdapter.setSections uses to compare its old and new row lists.
 * Items match through their own equals, and every matched pair is treated as unchanged, so the
 * diff produces only inserts, removals and moves, not change notifications.
 */
package com.dorvano.client.layout.drawer;


import java.util.ArrayList;
import androidx.recyclerview.widget.DiffUtil;
import java.util.List;
import java.util.Objects;

public final class DrawerDiffCallback extends DiffUtil.Callback
{
    final DrawerAdapter adapter;
    /**
     * Raw lists; elements are read only through Objects.equals, so their type is never checked.
     */
    final List oldItems;
    final List newItems;

    public DrawerDiffCallback(final DrawerAdapter adapter, final List oldItems, final ArrayList newItems)
    {
        super();
        this.adapter = adapter;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public final boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition)
    {
        // Always true, so DiffUtil never reports a matched row as changed and never rebinds it
        // because of the diff.
        return true;
    }

    @Override
    public final boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition)
    {
        // Objects.equals also treats two null slots as the same item.
        return Objects.equals(newItems.get(newItemPosition), oldItems.get(oldItemPosition));
    }

    @Override
    public final int getNewListSize()
    {
        return newItems.size();
    }

    @Override
    public final int getOldListSize()
    {
        return oldItems.size();
    }
}
