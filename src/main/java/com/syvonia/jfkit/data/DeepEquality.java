package com.syvonia.jfkit.data;

/**
 * Comparison of every field, beyond the identity that equals compares.
 */
public interface DeepEquality {
    boolean t(DeepEquality another);
}
