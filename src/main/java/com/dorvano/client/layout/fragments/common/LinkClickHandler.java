/*
 * Movement method for agreement text that passes tapped link URLs to
 * AgreementRowViewHolder.onLinkClick for the row held in ref.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.client.layout.LinkClickMovementMethod;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Forwards link clicks to the referenced row.
 */
public final class LinkClickHandler extends LinkClickMovementMethod {
    final AgreementRowViewHolder owner;
    final WeakReference ref;

    public LinkClickHandler(final AgreementRowViewHolder subject, final WeakReference self) {
        owner = subject;
        ref = self;
    }

    @Override
    public final void onLinkClicked(String url) {
        // A row that has been collected drops the click silently.
        Object row = Utilities.p(this.ref);
        if (row != null) {
            AgreementRowViewHolder.onLinkClick((AgreementRowViewHolder) row, url);
        }
    }
}
