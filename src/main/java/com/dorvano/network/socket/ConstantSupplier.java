package com.dorvano.network.socket;

import y.m1_2;

/**
 * Both interfaces return the same value, ignoring the container and the pending request count.
 */
public final class ConstantSupplier implements ResponseSource, di.e_2 {
    public final Object value;

    public ConstantSupplier(Object value) {
        this.value = value;
    }

    @Override
    public final Object t(m1_2 container) {
        return value;
    }

    @Override
    public final Object fetch(int pendingRequests) {
        return value;
    }
}
