package com.dorvano.client.layout.fragments.customer;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Passes the vertical scroll delta to CustomerChatFragment.loadMoreIfAtTop.
 */
public final class WeakScrollListener extends RecyclerView.OnScrollListener {

    // ---- Properties -----

    final CustomerChatFragment owner;
    final WeakReference ownerRef;

    // ---- Constructors -----

    public WeakScrollListener(CustomerChatFragment Instance, WeakReference ownerRef) {
        super();

        this.owner = Instance;
        this.ownerRef = ownerRef;
    }

    // ---- Overrides -----

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        CustomerChatFragment owner = (CustomerChatFragment) this.ownerRef.get();
        // Once the fragment is collected, scroll events are ignored.
        if (owner != null) {
            CustomerChatFragment.loadMoreIfAtTop(owner, dy);
        }
    }
}
