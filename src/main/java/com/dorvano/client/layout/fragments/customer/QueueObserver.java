/*
 * BaseObserver over a target object that also serves as a SelectionCallback; it adds no members.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.adapters.SelectionCallback;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class QueueObserver extends BaseObserver implements SelectionCallback {

    public QueueObserver(final Object target) {
        super(target);
    }
}
