/*
 * Base of Point2 and Segment; tag is an optional Integer that starts null.
 */
package app.geometry;

public abstract class Shape {
    public Integer tag;
}
