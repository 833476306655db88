/*
 * Refreshes the cart state of a CustomerHomeFragment when run, but only while that fragment
 * reports it is started, so a run that happens after the fragment stopped does nothing. The kind
 * value picks a switch branch, yet all three branches do the same work, so every kind gives the
 * same result.
 */
package com.dorvano.client.layout.fragments.customer;

public final class AddedCheckRunnable implements Runnable {

    public final int                  kind;
    public final CustomerHomeFragment fragment;

    public AddedCheckRunnable(CustomerHomeFragment fragment, int i) {
        kind = i;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean flag;
        CustomerHomeFragment customerhomefragment;
        // Any kind other than 0 or 1 falls to the default branch, which matches the other two.
        switch (kind) {
            case 0:
                customerhomefragment = fragment;
                flag = customerhomefragment.isStarted();
                if (!flag) {
                    return;
                } else {
                    customerhomefragment.updateCartState();
                    return;
                }

            case 1:
                customerhomefragment = fragment;
                flag = customerhomefragment.isStarted();
                if (!flag) {
                    return;
                } else {
                    customerhomefragment.updateCartState();
                    return;
                }

            default:
                customerhomefragment = fragment;
                flag = customerhomefragment.isStarted();
                if (!flag) {
                    return;
                } else {
                    customerhomefragment.updateCartState();
                    return;
                }
        }
    }
}
