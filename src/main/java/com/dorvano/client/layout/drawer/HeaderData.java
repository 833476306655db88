/*
 * Immutable value for a drawer section header: an icon and an optional badge value. equals and
 * hashCode use both fields and handle null, which lets MenuSection equality compare headers by
 * content.
 */
package com.dorvano.client.layout.drawer;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public final class HeaderData
{
    private final Drawable icon;
    /**
     * Boxed, so it may be null; DrawerAdapter passes it to ViewUtils.setBackgroundColor as the
     * header background.
     */
    private final Integer badge;

    public HeaderData(final Drawable icon, final Integer badge)
    {
        this.icon = icon;
        this.badge = badge;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof HeaderData))
        {
            return false;
        }

        final HeaderData data = (HeaderData) o;
        return Objects.equals(icon, data.icon)
                && Objects.equals(badge, data.badge);
    }

    @Override
    public final int hashCode()
    {
        // For example, a null icon with badge 5 hashes to 0 * 31 + 5 = 5.
        return Objects.hashCode(icon) * 31 + Objects.hashCode(badge);
    }

    @Override
    public final String toString()
    {
        return HeaderData.class.getSimpleName() + "[a=" + icon + ", b=" + badge + "]";
    }

    public final Integer getBadge()
    {
        return badge;
    }

    public final Drawable getIcon()
    {
        return icon;
    }
}
