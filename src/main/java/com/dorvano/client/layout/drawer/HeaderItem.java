/*
 * Drawer row that shows a section header using the header view type.
 */
package com.dorvano.client.layout.drawer;

/**
 * Always uses the header view type, so it is always bound by a HeaderViewHolder.
 */
public final class HeaderItem extends DrawerItem
{
    public final HeaderData data;

    public HeaderItem(final HeaderData data)
    {
        super(DrawerViewHolder.VIEW_TYPE_BASE);
        this.data = data;
    }
}
