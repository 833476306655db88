/*
 * Immutable drawer menu entry holding a title, a subtitle and the action to run on click.
 * DrawerAdapter shows the title as row text and the subtitle as a tooltip, and ItemViewHolder runs
 * the block. equals and hashCode cover all three fields, so entries with the same text but
 * different actions are not equal.
 */
package com.dorvano.client.layout.drawer;

import com.dorvano.client.layout.activities.ActivityActionBlock2;
import com.syvonia.jfkit.data.Blocks;

import java.util.Objects;

public final class MenuEntry
{
    private final String title;
    private final String subtitle;
    private final Blocks.Block block;

    /**
     * The block is accepted as an ActivityActionBlock2 but stored and returned as a Blocks.Block.
     */
    public MenuEntry(final String title, final String subtitle, final ActivityActionBlock2 block)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.block = block;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof MenuEntry))
        {
            return false;
        }

        final MenuEntry entry = (MenuEntry) o;
        return Objects.equals(title, entry.title)
                && Objects.equals(subtitle, entry.subtitle)
                && Objects.equals(block, entry.block);
    }

    @Override
    public final int hashCode()
    {
        // Each step multiplies by 31 before adding the next field; with all fields null the result
        // is 0.
        return (Objects.hashCode(title) * 31 + Objects.hashCode(subtitle)) * 31 + Objects.hashCode(block);
    }

    @Override
    public final String toString()
    {
        return MenuEntry.class.getSimpleName() + "[a=" + title + ", b=" + subtitle + ", c=" + block + "]";
    }

    public final Blocks.Block getBlock()
    {
        return block;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getSubtitle()
    {
        return subtitle;
    }
}
