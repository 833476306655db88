/*
 * Rectangle stored as an origin point plus a size, with its colour from the base shape.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes.old;

public class Rect extends Shape {

    public Point origin;
    public Size size;

    public Rect() {
        this.origin = new Point();
        this.size = new Size();
    }

    public Rect(Point origin, Size size) {
        this.origin = origin;
        this.size = size;
    }

    /**
     * The last two values go to Size as given, not as a difference from the first two.
     */
    public Rect(float x1, float y1, float x2, float y2) {
        this.origin = new Point(x1, y1);
        this.size = new Size(x2, y2);
    }

    /**
     * Shares the origin and size objects with the source instead of copying them; the colour is
     * not carried over.
     */
    public Rect(Rect clone) {
        this.origin = clone.origin;
        this.size = clone.size;
    }


}
