package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.v1_2;

import com.dorvano.client.databinding.TextLabelBindingBase;
import com.dorvano.client.layout.LayoutColorResolver;

import app.device.ViewUtils;

/**
 * ViewHolder for agreement header.
 */
public final class HeaderViewHolder extends v1_2 {

    private final TextLabelBindingBase binding;

    /**
     * Starts at f2.b.e, so the first applyPadding with a different value always applies.
     */
    private f2.b padding = f2.b.e;

    public HeaderViewHolder(final TextLabelBindingBase b) {
        super(b.k());
        this.binding = b;
    }

    /**
     * Sets the colors of the view.
     */
    public final void bindIcons() {
        final View view = this.a;
        final Context context = view.getContext();
        ViewUtils.setTextColor(this.binding.textLabel, LayoutColorResolver.getTitleTextColor(context));
        ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(context));
    }

    /**
     * Applies padding after a configuration change.
     *
     * @param spacing Item padding.
     */
    public final void applyPadding(final f2.b spacing) {
        // Equal values are skipped, so repeated binds do not set the same padding on the view
        // again.
        if (!this.padding.equals(spacing)) {
            this.padding = spacing;

            // Only apply horizontal padding as this is full screen.
            this.a.setPadding(spacing.a, 0, spacing.c, 0);
        }
    }

    public final void bindTitle(String filter) {
        this.binding.textLabel.setText(filter);
    }
}
