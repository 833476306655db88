/*
 * Returns the same stored value through both interfaces, ignoring the component container as a
 * Firebase factory and the pending-request count as a response source.
 */
package com.dorvano.network.socket;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ConstantSupplier implements ResponseSource, ComponentFactory {
    public final Object value;

    public ConstantSupplier(Object value) {
        this.value = value;
    }

    @Override
    public final Object create(ComponentContainer container) {
        return value;
    }

    @Override
    public final Object fetch(int pendingRequests) {
        return value;
    }
}
