/*
 * Adds a filled or stroked drawing style and a stroke thickness to the base shape for subclasses,
 * starting stroked with thickness 4 and a border width of 1.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

public abstract class ClosedShape extends Shape {

    public enum DrawingType {
        FILLED,
        STROKED,
    }

    private DrawingType _drawingType = DrawingType.STROKED;
    public DrawingType getDrawingType() {
        return _drawingType;
    }
    public void setDrawingType(DrawingType drawingType) {
        // Unlike the arrow's point setters, these setters send no redraw notification.
        _drawingType = drawingType;
    }

    private float _strokeThickness = 4;
    public float getStrokeThickness() {
        return _strokeThickness;
    }
    public void setStrokeThickness(float strokeThickness) {
        _strokeThickness = strokeThickness;
    }

    protected ClosedShape(boolean isRelative) {
        super(isRelative);
        setBorderWidth((float)1.0);
    }

    @Override
    public void copyProperties(Shape source, Shape target, boolean void_move) {
        super.copyProperties(source, target, void_move);

        if (!(source instanceof ClosedShape
                && target instanceof ClosedShape)) {
            return;
        }

        ClosedShape _target = (ClosedShape)target;
        ClosedShape _source = (ClosedShape)source;

        // Style copies even when void_move is true, but only when both shapes are closed shapes.
        _target.setDrawingType(_source.getDrawingType());
        _target.setStrokeThickness(_source.getStrokeThickness());
    }
}
