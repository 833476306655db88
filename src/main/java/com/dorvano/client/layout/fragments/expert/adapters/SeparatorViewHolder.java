/*
 * Row holder for day separators; the label passed through setLegacyLink is shown upper-cased in
 * its title view.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.view.View;
import android.widget.TextView;

import com.dorvano.client.glasses.R;

public final class SeparatorViewHolder extends MessageViewHolder {

    // MARK: Private internal state

    private final TextView titleLabel;

    // MARK: - Public interface

    public static final int TYPE_SEPARATOR = 0;

    // MARK: - Public instance methods

    @Override
    public final void setLegacyLink(final String link) {
        super.setLegacyLink(link);

        if (this.titleLabel != null) {
            // toUpperCase without an explicit locale uses the default locale; a null label shows
            // an empty title.
            this.titleLabel.setText((link == null) ? "" : link.toUpperCase());
        }
    }

    // MARK: - Constructor

    public SeparatorViewHolder(final View itemView) {
        super(itemView);

        this.titleLabel = itemView.findViewById(R.id.cell_title_label);
    }
}
