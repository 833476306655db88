package com.syvonia.jfkit.utilities;

/**
 * A number that tells objects apart in logs; the same object always gets the same number.
 */
public final class ObjectIdentifier {
    private ObjectIdentifier() {}

    public static long a(Object object) {
        return System.identityHashCode(object) & 0xffffffffL;
    }
}
