/*
 * Holder for a clickable drawer menu row. Its click listener runs the action block that
 * DrawerAdapter stores on it during binding. It adopts the left inset as text padding whenever the
 * shared insets change.
 */
package com.dorvano.client.layout.drawer;

import android.view.View;
import androidx.core.graphics.Insets;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class ItemViewHolder extends DrawerViewHolder
{
    /**
     * Either divider or the other views may be null if the layout lacks that id.
     */
    public final View bottomDivider;
    public final ImageView icon;
    public final TextView text;
    public final View topDivider;

    /**
     * Set on every bind from the entry; read when the row is clicked, so a recycled holder runs
     * the action of its current entry.
     */
    public Blocks.Block block;

    public ItemViewHolder(final View view)
    {
        super(view);
        final WeakReference<ItemViewHolder> weakThis = new WeakReference<>(this);
        // The listener reaches the holder through a weak reference; if that reference is cleared
        // or no block is set, a click does nothing.
        view.setOnClickListener(click -> {
            final ItemViewHolder holder = weakThis.get();
            if (holder != null && holder.block != null)
            {
                holder.block.execute();
            }
        });

        bottomDivider = view.findViewById(R.id.bottom_divider);
        icon = view.findViewById(com.swmansion.worklets.R.id.icon);
        text = view.findViewById(com.swmansion.worklets.R.id.text);
        topDivider = view.findViewById(R.id.top_divider);
    }

    @Override
    public final void onStateChanged(final Insets insets)
    {
        final TextView text = this.text;
        if (text != null)
        {
            // Only the left inset is used; for Insets.of(24, 0, 0, 0) the text gets 24 px left
            // padding and zero on the other sides.
            text.setPadding(insets.left, 0, 0, 0);
        }
    }
}
