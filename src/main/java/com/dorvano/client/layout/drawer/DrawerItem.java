/*
 * Base for drawer rows, which carry a fixed view type for the adapter.
 */
package com.dorvano.client.layout.drawer;

public abstract class DrawerItem
{
    /**
     * Returned by DrawerAdapter.getItemViewType and mapped to a layout in onCreateViewHolder.
     */
    public final int viewType;

    public DrawerItem(final int viewType)
    {
        this.viewType = viewType;
    }
}
