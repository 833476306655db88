/*
 * Value holding one drawer section: a header and its list of entries. DrawerAdapter.setSections
 * reads both to build rows, and skips the section, header included, when the list is empty. equals
 * and hashCode combine the header and the list, and list equality compares the entries in order.
 */
package com.dorvano.client.layout.drawer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MenuSection
{
    private final HeaderData header;
    /**
     * The list passed to the constructor is kept and returned as is, so later changes to it show
     * up here.
     */
    private final List<MenuEntry> entries;

    public MenuSection(final HeaderData header, ArrayList<MenuEntry> entries)
    {
        this.header = header;
        this.entries = entries;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof MenuSection))
        {
            return false;
        }

        final MenuSection section = (MenuSection) o;
        return Objects.equals(header, section.header)
                && Objects.equals(entries, section.entries);
    }

    @Override
    public final int hashCode()
    {
        // Header hash times 31 plus the list hash; a null header contributes 0.
        return Objects.hashCode(header) * 31 + Objects.hashCode(entries);
    }

    @Override
    public final String toString()
    {
        return MenuSection.class.getSimpleName() + "[a=" + header + ", b=" + entries + "]";
    }

    public final HeaderData getHeader()
    {
        return header;
    }

    /**
     * Returns a raw List; DrawerAdapter assigns it to List<MenuEntry> without checking.
     */
    public final List getEntries()
    {
        return entries;
    }
}
