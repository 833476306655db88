/*
 * Line segment between two points, with a marker flag and the colour inherited from the base
 * shape. The copy constructor and getBounds hand out the same Point objects rather than new ones,
 * so moving a point through one line also moves it in the other.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes.old;

public class Line extends Shape {

    public Point origin;
    public Point end;
    public boolean markerLine;

    /**
     * Both ends start at zero, and markerLine is false by default.
     */
    public Line() {
        origin = new Point();
        end = new Point();
    }

    public Line(Point origin, Point end) {
        this.origin = origin;
        this.end = end;
    }

    public Line(float x1, float y1, float x2, float y2) {
        this.origin = new Point(x1, y1);
        this.end = new Point(x2, y2);
    }

    public Line(Line clone) {
        this.origin = clone.origin;
        this.end = clone.end;
        this.markerLine = clone.markerLine;
        this.color = clone.color;
    }

    public Point[] getBounds() {
        return (new Point[] {this.origin, this.end});
    }

    public void setMarkerLine(boolean flag){
        markerLine = flag;
    }

    public boolean isMarkerLine(){
        return markerLine;
    }

    @Override
    public String toString() {
        return "[" + origin.toString() + "-" + end.toString() + "]";
    }
}
