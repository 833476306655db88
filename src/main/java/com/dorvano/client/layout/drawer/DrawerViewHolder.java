package com.dorvano.client.layout.drawer;

import android.view.View;

import androidx.recyclerview.widget.v1_2;

/**
 * Base for drawer rows; VIEW_TYPE_BASE is the header's view type.
 */
public abstract class DrawerViewHolder extends v1_2
{
    public static final int VIEW_TYPE_BASE = 0;
    private f2.b state = f2.b.e;

    public DrawerViewHolder(final View itemView)
    {
        super(itemView);
    }

    public void onStateChanged(final f2.b insets)
    {
    }

    /**
     * onStateChanged runs only when the value differs by equals.
     */
    public final void setState(final f2.b insets)
    {
        if (!state.equals(insets))
        {
            state = insets;
            onStateChanged(insets);
        }
    }
}
