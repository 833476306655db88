/*
 * Passes a new QueueRequestBlock for the stored request to observer.v with null. The index is
 * inverted: 0 builds block index 1, which leads to confirmDelete, and any other value builds index
 * 0, which leads to the error dialog.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.Customer2;

public final class ObserverRunnable implements Runnable {

    public final int index;
    public final QueueObserver observer;
    public final Customer2 request;

    public ObserverRunnable(final QueueObserver observer, final Customer2 request, final int index) {
        this.index = index;
        this.observer = observer;
        this.request = request;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
                observer.v(new QueueRequestBlock(request, 1), null);
                return;
            default:
                observer.v(new QueueRequestBlock(request, 0), null);
                return;
        }
    }
}
