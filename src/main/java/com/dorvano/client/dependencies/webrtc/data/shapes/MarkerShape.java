package com.dorvano.client.dependencies.webrtc.data.shapes;

import com.syvonia.jfkit.data.Geometry;

/**
 * A point shape with a default thickness of 8.
 */
public class MarkerShape extends PointShape {

    /**
     * Creates a new marker shape with the configured position
     *
     * @param position The position for the marker
     * @return Returns the newly configured marker shape
     */
    public static MarkerShape newAbsolute(Geometry.Point position) {
        return new MarkerShape(false, position);
    }

    public static MarkerShape newRelative(Geometry.Point position) {
        return new MarkerShape(true, position);
    }

    @Override
    protected MarkerShape newInstanceOfThisClass(boolean relative) {
        return new MarkerShape(relative);
    }

    protected MarkerShape(boolean relative) {
        this(relative, Geometry.POINT_ZERO);
    }

    protected MarkerShape(boolean relative, Geometry.Point position) {
        super(relative, position);
        // Set after the superclass constructor, so it overrides any thickness assigned there.
        this.setThickness(8);
    }

    @Override
    public MarkerShape getAbsolute(Geometry.Rect containerRect) {
        // The return type is narrowed so callers get a MarkerShape without casting.
        return (MarkerShape)super.getAbsolute(containerRect);
    }

    @Override
    public MarkerShape getRelative(Geometry.Rect containerRect) {
        return (MarkerShape)super.getRelative(containerRect);
    }
}
