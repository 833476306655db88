/*
 * Line segment that owns two new Point2 ends. The references are final but their coordinates can
 * change, closed starts false, and toString gives text like [(0.0,0.0)-(1.0,1.0)].
 */
package app.geometry;

import androidx.annotation.NonNull;

public final class Segment extends Shape {
    public final Point2 start;
    public final Point2 end;

    public boolean closed;

    @SuppressWarnings("SuspiciousNameCombination")
    public Segment(float startX, float startY, float endX, float endY) {
        start = new Point2(startX, startY);
        end = new Point2(endX, endY);
    }

    @NonNull
    @Override
    public final String toString() {
        return "[" + start + "-" + end + "]";
    }
}
