package models;

/**
 * A shape of a drawing tool drawn in 3D: 0 arrow, 1 line, 2 mark.
 */
public final class ToolShape extends ShapeWithRef {

    public final int tool;

    public ToolShape(String id, int tool) {
        super(id);
        this.tool = tool;
    }

    @Override
    public String getShapeName() {
        return "ToolShape";
    }
}
