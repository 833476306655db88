package com.dorvano.core.managers;

import com.dorvano.network.socket.StorageKeys;
import com.syvonia.jfkit.utilities.Lazy;

/**
 * Builds the StorageKeys singleton on its first use; kind is kept for the caller's numbering only.
 */
@SuppressWarnings("ClassCanBeRecord")
public final class SingletonFactory implements Lazy.Builder {

    public final int kind;

    public SingletonFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object build() {
        return new StorageKeys();
    }
}
