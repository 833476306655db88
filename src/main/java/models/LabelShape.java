package models;

/**
 * A text drawn in 3D at an anchor the peer placed before.
 */
public final class LabelShape extends ShapeWithRef {

    public LabelShape(String id) {
        super(id);
    }

    @Override
    public String getShapeName() {
        return "LabelShape";
    }
}
