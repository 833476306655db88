package models;

/**
 * An image (alarm icon, spinning arrow) drawn in 3D over a rect.
 */
public final class IconShape extends ShapeWithRef {

    public IconShape(String id) {
        super(id);
    }

    @Override
    public String getShapeName() {
        return "IconShape";
    }
}
