/*
 * getInstance returns what the static instance field yields; that field is built when the class is
 * initialised from a SingletonFactory given 23.
 */
package com.dorvano.network.socket;

import com.dorvano.core.managers.SingletonFactory;
import com.syvonia.jfkit.utilities.Lazy;

public final class StorageKeys
{
    public static StorageKeys getInstance()
    {
        return instance.a();
    }

    // region Instance Lifetime
    private static final Lazy<StorageKeys> instance = Lazy.c(new SingletonFactory(23));
    // endregion Instance Lifetime
}
