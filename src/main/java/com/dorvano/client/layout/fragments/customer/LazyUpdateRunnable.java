/*
 * Reads a Lazy value when run and passes it to a CustomerHomeFragment: mode 0 delivers it as a
 * Company through setCustomerInfo, and any other mode delivers it as a Customer2 through
 * setAccountInfo. A null source passes null, and reading in run means the value is taken at
 * execution time rather than at construction.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.syvonia.jfkit.utilities.Lazy;

public final class LazyUpdateRunnable implements Runnable {

    public final int mode;
    public final CustomerHomeFragment target;
    public final Lazy source;

    public LazyUpdateRunnable(CustomerHomeFragment target, Lazy source, int mode) {
        this.mode = mode;
        this.target = target;
        this.source = source;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0: {
                Object value = this.source == null ? null : this.source.get();
                this.target.setCustomerInfo((Company) value);
                return;
            }
            default: {
                Object value = this.source == null ? null : this.source.get();
                this.target.setAccountInfo((Customer2) value);
                return;
            }
        }
    }
}
