package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.graphics.Insets;
import android.view.View;


import com.dorvano.client.databinding.TextLabelBindingBase;
import com.dorvano.client.layout.LayoutColorResolver;

import app.device.ViewUtils;

/**
 * ViewHolder for agreement header.
 */
public final class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextLabelBindingBase binding;

    /**
     * Starts at Insets.NONE, so the first applyPadding with a different value always applies.
     */
    private Insets padding = Insets.NONE;

    public HeaderViewHolder(final TextLabelBindingBase b) {
        super(b.getRoot());
        this.binding = b;
    }

    /**
     * Sets the colors of the view.
     */
    public final void bindIcons() {
        final View view = this.itemView;
        final Context context = view.getContext();
        ViewUtils.setTextColor(this.binding.textLabel, LayoutColorResolver.getTitleTextColor(context));
        ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(context));
    }

    /**
     * Applies padding after a configuration change.
     *
     * @param spacing Item padding.
     */
    public final void applyPadding(final Insets spacing) {
        // Equal values are skipped, so repeated binds do not set the same padding on the view
        // again.
        if (!this.padding.equals(spacing)) {
            this.padding = spacing;

            // Only apply horizontal padding as this is full screen.
            this.itemView.setPadding(spacing.left, 0, spacing.right, 0);
        }
    }

    public final void bindTitle(String filter) {
        this.binding.textLabel.setText(filter);
    }
}
