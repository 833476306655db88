package com.dorvano.client.layout.activities;

import com.dorvano.data.Customer2;
import com.syvonia.jfkit.data.Blocks;

/**
 * Runs after CustomerActivity.resetSessionAndRun: connects the given identity, which becomes the
 * session's customer, then runs the step that needed it.
 */
public final class CustomerSwitchBlock implements Blocks.Block {

    public final CustomerActivity activity;
    public final Customer2 customer;
    public final Runnable next;
    public final int kind;

    public CustomerSwitchBlock(CustomerActivity activity, Customer2 customer, Runnable next, int kind) {
        this.activity = activity;
        this.customer = customer;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void b() {
        activity.connectWithSession(customer);
        if (next != null) {
            next.run();
        }
    }
}
