/*
 * Drawer row for one menu entry, with a view type and the entry's divider settings.
 */
package com.dorvano.client.layout.drawer;

public final class MenuItem2 extends DrawerItem
{
    public final MenuEntry entry;
    private final DividerVisibility visibility;

    /**
     * The view type decides which layout the entry uses: 1 for the lower section, 2 for the upper.
     */
    public MenuItem2(int viewType, MenuEntry entry, DividerVisibility visibility)
    {
        super(viewType);
        this.visibility = visibility;
        this.entry = entry;
    }

    /**
     * True for BOTH_VISIBLE and BOTTOM_VISIBLE; NONE, TOP_VISIBLE and null hide the bottom
     * divider.
     */
    public final boolean showsBottomDivider()
    {
        return visibility == DividerVisibility.BOTH_VISIBLE || visibility == DividerVisibility.BOTTOM_VISIBLE;
    }

    /**
     * True for BOTH_VISIBLE and TOP_VISIBLE; NONE, BOTTOM_VISIBLE and null hide the top divider.
     */
    public final boolean showsTopDivider()
    {
        return visibility == DividerVisibility.BOTH_VISIBLE || visibility == DividerVisibility.TOP_VISIBLE;
    }
}
