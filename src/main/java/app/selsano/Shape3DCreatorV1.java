/*
 * Turns touch events into annotations tied to 3D positions by wrapping each result in a
 * QueuePinFailureBlock that carries the shape id, the touch point and a follow-up action. Blinks
 * and marks come from the base tool, and a release creates a new text shape with a fresh id.
 * Finished shapes are inserted on the board and then pinned through ShapeInsertBlock acting as a
 * Point3DHandler. Every shape added through addShape also posts an action block of type 2.
 */
package app.selsano;

import annotations.Annotation;
import app.ui.callbacks.ActionBlock;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.syvonia.jfkit.data.Geometry;
import shapes.ElementIds;

public final class Shape3DCreatorV1 extends SelsaNoTool {
    public Shape3DCreatorV1(BoardView view) {
        super(view);
    }

    @Override
    public final String getLogTagPrefix() {
        return "Shape3DCreatorV1";
    }

    @Override
    public final void onPressed(Geometry.Point point) {
        Annotation drawBlink = drawBlink(point);
        // The annotation is not posted here; the NotificationDispatcher inside the pin request
        // carries it.
        postBlock(new QueuePinFailureBlock(this, drawBlink.id, point, new NotificationDispatcher(21, drawBlink), 7));
    }

    @Override
    public final void onMoved(Geometry.Point point) {
        Annotation drawMark = drawMark(point);
        postBlock(new QueuePinFailureBlock(this, drawMark.id, point, new NotificationDispatcher(22, drawMark), 7));
    }

    @Override
    public final void onReleased(Geometry.Point point) {
        TextShape textShape = new TextShape(ElementIds.newId());
        addShape(textShape);
        textShape.setAnchor(point, true);
        // The stroke takes the current fill color before the fill is cleared, so swapping these
        // two calls would lose that color.
        textShape.setStrokeColor(textShape.getRawFillColor());
        textShape.setFillColor(null);
        postBlock(new QueuePinFailureBlock(this, textShape.id, point,
                new com.google.firebase.messaging.o_2(2, this, textShape, point), 7));
    }

    @Override
    public final void onShapeFinished(BaseShape baseShape) {
        // Type 1 makes ShapeInsertBlock finish the shape through its BoardShapeTargetV2 cast.
        postBlock(new ShapeInsertBlock(this, baseShape, 1));
        // The single-argument ShapeInsertBlock, as a Point3DHandler, sets the shape's 3D position
        // and posts it as an annotation once a point arrives.
        postBlock(new QueuePinFailureBlock(this, baseShape.id, baseShape.getAnchor(), new ShapeInsertBlock(baseShape), 7));
    }

    @Override
    public final BaseShape addShape(BaseShape baseShape) {
        // The base tool adds the shape first, and the extra action block follows; the text shape
        // from onReleased goes through this path as well.
        super.addShape(baseShape);
        postBlock(new ActionBlock(this, 2, baseShape));
        return baseShape;
    }
}
