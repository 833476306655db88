/*
 * Holder for a drawer header row, keeping the image view that DrawerAdapter fills with the header
 * icon.
 */
package com.dorvano.client.layout.drawer;

import android.view.View;
import android.widget.ImageView;

import com.dorvano.client.glasses.R;

public final class HeaderViewHolder extends DrawerViewHolder
{
    public final ImageView icon;

    public HeaderViewHolder(View view)
    {
        super(view);
        // Null if the inflated layout has no view with this id.
        icon = view.findViewById(R.id.imageView);
    }
}
