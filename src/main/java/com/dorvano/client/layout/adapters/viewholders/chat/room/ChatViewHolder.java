package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.g_2;
import androidx.databinding.o_2;
import androidx.recyclerview.widget.v1_2;

public abstract class ChatViewHolder extends v1_2
{
    protected final o_2 binding;
    private f2.b state = f2.b.e;

    /**
     * The view is built from layoutRes using the parent's context.
     */
    public ChatViewHolder(final ViewGroup parent, final int layoutRes)
    {
        this(g_2.a(LayoutInflater.from(parent.getContext()), layoutRes, parent, false));
    }

    // The inflated binding supplies the root view of this holder.
    private ChatViewHolder(final o_2 binding)
    {
        super(binding.k());
        this.binding = binding;
    }

    public void onStateChanged(final f2.b insets)
    {
    }

    /**
     * onStateChanged runs only when the value differs by equals, so a value equal to the initial
     * one never reaches it.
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
