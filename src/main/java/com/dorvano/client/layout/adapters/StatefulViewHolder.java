/*
 * Base holder that remembers the last Insets value given to it, starting at Insets.NONE, and calls
 * onStateChanged only when setState receives a value not equal to that. Repeated binds with the
 * same value therefore trigger nothing, and a new holder given NONE is not notified.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatefulViewHolder extends RecyclerView.ViewHolder
{
    public static final int DEFAULT_VIEW_TYPE = 0;
    private                                androidx.core.graphics.Insets state;

    public StatefulViewHolder (final View view)
    {
        super(view);
        state = androidx.core.graphics.Insets.NONE;
    }

    public final void setState (final androidx.core.graphics.Insets newState) {
        final androidx.core.graphics.Insets currentState = this.state;
        if (!currentState.equals(newState)) {
            state = newState;
            onStateChanged(newState);
        }
    }

    public abstract void onStateChanged (final androidx.core.graphics.Insets state);
}
