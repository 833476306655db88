/*
 * Scroll listener for the chat-room list. It keeps both a strong and a weak reference to the
 * fragment but reads only the weak one when scrolling.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Passes the vertical scroll delta to CustomerChatRoomFragment.loadMoreIfAtTop.
 */
public final class WeakScrollListener extends RecyclerView.OnScrollListener {

    // ---- Properties -----

    final CustomerChatRoomFragment owner;
    /**
     * The reference onScrolled reads; it must hold a CustomerChatRoomFragment or be cleared.
     */
    final WeakReference ownerRef;

    // ---- Constructors -----

    public WeakScrollListener(CustomerChatRoomFragment Instance, WeakReference ownerRef) {
        super();

        // Stored, but onScrolled never reads this strong reference.
        this.owner = Instance;
        this.ownerRef = ownerRef;
    }

    // ---- Overrides -----

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // When the fragment has been collected, the scroll event is ignored.
        CustomerChatRoomFragment owner = (CustomerChatRoomFragment) this.ownerRef.get();
        if (owner != null) {
            // Only the vertical delta is passed on; dx is ignored.
            CustomerChatRoomFragment.loadMoreIfAtTop(owner, dy);
        }
    }
}
