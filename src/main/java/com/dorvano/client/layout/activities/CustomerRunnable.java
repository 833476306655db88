/*
 * Runs the steps that change or remove the default customer as a chain of runnables, with the main
 * thread used for the later steps. Kind 0 clears the default and posts kind 1 to the main thread,
 * and kind 1 deletes the customer. Any other kind makes the given customer the default and then
 * posts a CustomerActivityChainRunnable. Every step carries the same activity, customer and
 * callback along.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.data.Customer2;
import com.dorvano.persistence.PersistenceHelper;

import app.device.MainThreadHandlers;

public final class CustomerRunnable implements Runnable {
    public final CustomerActivity activity;
    public final Runnable callback;
    public final Customer2 customer;
    public final int kind;

    public CustomerRunnable(
            CustomerActivity activity,
            Customer2 customer,
            Runnable callback,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.customer = customer;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CustomerActivity activity = this.activity;
                Customer2 customer = this.customer;
                Runnable callback = this.callback;
                int token = CustomerActivity.UNSET_CODE;

                // The default is cleared first, on whatever thread runs this, so nothing treats
                // the customer as default while it is being deleted.
                PersistenceHelper.notifyDefaultCustomer(null);
                // Re-posts this object's data as kind 1, so the deletion happens on the main
                // thread.
                MainThreadHandlers.runOnMainThread(new CustomerRunnable(activity, customer, callback, 1));
                break;
            }
            case 1: {
                CustomerActivity activity = this.activity;
                Customer2 customer = this.customer;
                Runnable callback = this.callback;
                int zero = CustomerActivity.UNSET_CODE;

                // The CustomerActivityChainRunnable of kind 1 wrapping the caller's callback is
                // what deleteCustomer gets to run when it is done.
                activity.deleteCustomer(
                        customer,
                        new CustomerActivityChainRunnable(activity, callback, 1)
                );
                break;
            }

            default: {
                CustomerActivity activity = this.activity;
                Customer2 customer = this.customer;
                Runnable callback = this.callback;
                int neg = CustomerActivity.UNSET_CODE;

                // Records the new default first, then hands off to the main thread with a chain
                // runnable of kind 0.
                PersistenceHelper.notifyDefaultCustomer(customer);
                MainThreadHandlers.runOnMainThread(new CustomerActivityChainRunnable(activity, callback, 0));
                break;
            }
        }
    }
}
