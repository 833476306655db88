/*
 * Stand-in for the Evvivo SDK 2D vector.
 */
package com.evvivo.common.util;

public class Vector2<T> {
    public final T x;
    public final T y;

    public Vector2(T x, T y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
