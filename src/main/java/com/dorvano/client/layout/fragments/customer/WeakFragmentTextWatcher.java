/*
 * Text watcher for a search field that acts only after each edit; the other two callbacks are
 * empty.
 */
package com.dorvano.client.layout.fragments.customer;

import android.text.Editable;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;

/**
 * Forwards each edit to CustomerQueueSelectionFragment.applySearchText. The edit is passed only
 * while the weak reference still resolves.
 */
public final class WeakFragmentTextWatcher implements TextWatcher {

    public WeakFragmentTextWatcher(final CustomerQueueSelectionFragment owner,
                                   final WeakReference<CustomerQueueSelectionFragment> ownerRef) {
        this.owner = owner;
        this.ownerRef = ownerRef;
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

    @Override
    public final void afterTextChanged(final Editable s) {
        final CustomerQueueSelectionFragment owner = this.ownerRef.get();
        if (owner != null) {
            // Leading and trailing whitespace is trimmed before forwarding, so "  abc " arrives as
            // "abc" and a blank field arrives as an empty string.
            CustomerQueueSelectionFragment.applySearchText(owner, s.toString().trim());
        }
    }

    final CustomerQueueSelectionFragment owner;
    final WeakReference<CustomerQueueSelectionFragment> ownerRef;
}
