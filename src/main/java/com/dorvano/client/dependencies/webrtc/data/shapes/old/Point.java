/*
 * Mutable two-dimensional point with an optional colour from the base shape, offering in-place
 * translation and Euclidean length and distance.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes.old;

public class Point extends Shape {

    public float x;
    public float y;

    public Point() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, Integer color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public Point(Point clone) {
        this.x = clone.x;
        this.y = clone.y;
        this.color = clone.color;
    }

    /**
     * Changes this point rather than returning a new one, so any line or rect that shares this
     * object sees the change.
     */
    public void add(Point point){
        this.x += point.x;
        this.y += point.y;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Distance from the origin.
     */
    public double norm() {
        return Math.sqrt(this.x*this.x+this.y*this.y);
    }

    @Override
    public String toString() {
        return "(" + this.x + "," + this.y + ")";
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) gives sqrt(9 + 16) = 5.
     */
    public float distanceTo(Point point) {
        return (float) Math.sqrt((float) Math.pow(point.x - this.x, 2) + (float) Math.pow(point.y - this.y, 2));
    }
}
