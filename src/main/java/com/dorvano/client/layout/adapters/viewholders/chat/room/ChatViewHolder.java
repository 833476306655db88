/*
 * Base row holder for the chat room list. The public constructor inflates a data-binding layout
 * into the parent's context and keeps the binding for subclasses. setState filters repeated insets
 * so that the onStateChanged hook runs only when the value actually changes.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.graphics.Insets;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ChatViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Binding created by the inflating constructor; its root view is this holder's itemView.
     */
    protected final ViewDataBinding binding;
    /**
     * Last insets applied; starts at Insets.NONE, so an initial setState(Insets.NONE) does not
     * call the hook.
     */
    private Insets state = Insets.NONE;

    public ChatViewHolder(final ViewGroup parent, final int layoutRes)
    {
        // Passing false as the attach flag leaves adding the view to the RecyclerView, while the
        // parent still supplies layout params.
        this(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutRes, parent, false));
    }

    // The inflated binding supplies the root view of this holder.
    private ChatViewHolder(final ViewDataBinding binding)
    {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    public void onStateChanged(final Insets insets)
    {
    }

    public final void setState(final Insets insets)
    {
        // Compares by value, so calling setState(Insets.of(16, 0, 0, 0)) twice runs onStateChanged
        // once.
        if (!state.equals(insets))
        {
            state = insets;
            onStateChanged(insets);
        }
    }
}
