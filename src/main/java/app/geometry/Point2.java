/*
 * Mutable point with float x and y; toString gives text such as (1.0,2.5).
 */
package app.geometry;

import androidx.annotation.NonNull;

public final class Point2 extends Shape {
    public float x;
    public float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @NonNull
    @Override
    public final String toString() {
        return "(" + x + "," + y + ")";
    }
}
