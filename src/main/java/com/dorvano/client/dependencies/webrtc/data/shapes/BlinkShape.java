/*
 * Defines a point-based shape whose instances start with a border width of 2 and a thickness of
 * 12, with factories for absolute and relative coordinates.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import static com.syvonia.jfkit.data.Geometry.POINT_ZERO;

import com.syvonia.jfkit.data.Geometry.Point;
import com.syvonia.jfkit.data.Geometry.Rect;

public class BlinkShape extends PointShape {

    public static BlinkShape newAbsolute(Point startPoint) {
        return new BlinkShape(false, startPoint);
    }

    public static BlinkShape newRelative(Point startPoint) {
        return new BlinkShape(true, startPoint);
    }

    @Override
    protected BlinkShape newInstanceOfThisClass(boolean relative) {
        return new BlinkShape(relative);
    }

    protected BlinkShape(boolean isRelative) {
        this(isRelative, POINT_ZERO);
    }

    protected BlinkShape(boolean isRelative, Point startPoint) {
        super(isRelative, startPoint);
        // Both constructors reach this one, so every instance starts with these values.
        setBorderWidth(2);
        setThickness(12);
    }

    @Override
    public BlinkShape getAbsolute(Rect parentSize) {
        // The overrides only narrow the return type of the base conversions to BlinkShape.
        return (BlinkShape)super.getAbsolute(parentSize);
    }

    @Override
    public BlinkShape getRelative(Rect parentSize) {
        return (BlinkShape)super.getRelative(parentSize);
    }
}
