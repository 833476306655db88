/*
 * Stand-in for the Evvivo SDK 3D vector.
 */
package com.evvivo.common.util;

public class Vector3<T> {
    public final T x;
    public final T y;
    public final T z;

    public Vector3(T x, T y, T z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
