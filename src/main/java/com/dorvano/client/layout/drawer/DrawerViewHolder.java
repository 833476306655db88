/*
 * Base holder for drawer rows. setState ignores repeated insets and calls the onStateChanged hook
 * only on a change. DrawerAdapter calls it both when binding and when its own insets change.
 */
package com.dorvano.client.layout.drawer;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.graphics.Insets;


public abstract class DrawerViewHolder extends RecyclerView.ViewHolder
{
    /**
     * View type for header rows, shared by HeaderItem and DrawerAdapter.
     */
    public static final int VIEW_TYPE_BASE = 0;
    /**
     * Starts at Insets.NONE, so setting NONE first causes no callback.
     */
    private Insets state = Insets.NONE;

    public DrawerViewHolder(final View itemView)
    {
        super(itemView);
    }

    /**
     * Default does nothing; ItemViewHolder uses it to pad its text.
     */
    public void onStateChanged(final Insets insets)
    {
    }

    public final void setState(final Insets insets)
    {
        if (!state.equals(insets))
        {
            state = insets;
            onStateChanged(insets);
        }
    }
}
