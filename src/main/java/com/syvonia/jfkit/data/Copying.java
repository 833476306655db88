package com.syvonia.jfkit.data;

/**
 * An object that can make an independent copy of itself.
 */
public interface Copying {
    Copying copy();
}
