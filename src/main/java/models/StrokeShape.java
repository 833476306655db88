package models;

/**
 * A blink drawn in 3D; like a flat blink it expires and sounds when added.
 */
public final class StrokeShape extends ShapeWithRef {

    public StrokeShape(String id) {
        super(id);
    }

    @Override
    public String getShapeName() {
        return "StrokeShape";
    }
}
