/*
 * Re-enables interaction on a CustomerIdentitySelectionFragment when run; both index values make
 * the same call. QueueRequestBlock creates it with index 1 and hands it to an error dialog task.
 */
package com.dorvano.client.layout.fragments.customer;

public final class DelayedRunnable implements Runnable {

    public final int index;
    public final CustomerIdentitySelectionFragment target;

    public DelayedRunnable(final CustomerIdentitySelectionFragment target, final int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
                target.setInteractionEnabled(true);
                return;
            default:
                target.setInteractionEnabled(true);
                return;
        }
    }
}
