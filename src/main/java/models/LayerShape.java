package models;

/**
 * A symbol drawn in 3D on one of the numbered layers; the shape manager keeps one symbol a layer.
 */
public final class LayerShape extends ShapeWithRef {

    public final int layerId;

    public LayerShape(String id, int layerId) {
        super(id);
        this.layerId = layerId;
    }

    @Override
    public String getShapeName() {
        return "LayerShape";
    }
}
