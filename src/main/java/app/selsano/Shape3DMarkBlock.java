/*
 * Draws one 3D blink or mark on a board view through its delegate and posts the result as an
 * annotation of the creating tool. Shape3DCreatorV2 builds the block with a touch point and a
 * type, and a_4 later receives the board as its object. A blink becomes an ellipse wrapped in a
 * StrokeShape; a mark becomes a point wrapped in a ToolShape. Both are given the board's primary
 * shape color before posting.
 */
package app.selsano;

import commands.DrawingCommand;
import models.ToolShape;
import models.ShapeWithRef;
import models.StrokeShape;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import app.callbacks.AppLog;
import shapes.ElementIds;

import java.util.Locale;

public final class Shape3DMarkBlock implements Blocks.BlockWithObject {
    // 0: draw a blink, any other value: draw a mark.
    public final int type;
    public final Shape3DCreatorV2 creator;
    public final Geometry.Point point;

    public Shape3DMarkBlock(Shape3DCreatorV2 creator, Geometry.Point point2, int i) {
        this.type = i;
        this.creator = creator;
        this.point = point2;
    }

    @Override
    public final void a_4(Object obj) {
        int i = this.type;
        DrawingCommand drawingCommand = null;
        SelsaNoTool tool = this.creator;
        // The object must be a BoardView that also implements BoardShapeTarget, or the casts below
        // throw ClassCastException.
        BoardShapeTarget target = (BoardShapeTarget) obj;
        if (i == 0) {
            BoardView boardView = (BoardView) target;
            BoardActions delegate = boardView.getDelegate();
            if (delegate != null) {
                // The touch point is converted to frame coordinates, and the 28-unit size is
                // scaled to the frame height before drawing.
                drawingCommand = delegate.drawEllipse(boardView.toFramePoint(this.point), boardView.scaleToFrameHeight(28.0f));
            }
            // With no delegate, or when the delegate returns no command, nothing is logged or
            // posted.
            if (drawingCommand != null) {
                Shape3DCreatorV2.applyShapeColor(drawingCommand, boardView.getShapePrimaryColor());
                String id = ElementIds.blinkTag;
                AppLog.debugTagged(tool, String.format(Locale.US, "Drawn 3D blink. [id = '%s'; position = '%s']", id, this.point));
                // Every blink uses the fixed blinkTag id, not a fresh one, so successive blinks
                // share an id.
                ShapeWithRef strokeShape = new StrokeShape(id);
                strokeShape.command = drawingCommand;
                tool.postAnnotation(strokeShape);
            }
        } else {
            BoardView boardView3 = (BoardView) target;
            BoardActions delegate3 = boardView3.getDelegate();
            if (delegate3 != null) {
                // Marks use the smaller 18-unit size, scaled the same way.
                drawingCommand = delegate3.drawPoint(boardView3.toFramePoint(this.point), boardView3.scaleToFrameHeight(18.0f));
            }
            if (drawingCommand != null) {
                Shape3DCreatorV2.applyShapeColor(drawingCommand, boardView3.getShapePrimaryColor());
                String id = ElementIds.markTag;
                AppLog.debugTagged(tool, String.format(Locale.US, "Drawn 3D mark. [id = '%s'; position = '%s']", id, this.point));
                // Every mark likewise shares the fixed markTag id.
                ShapeWithRef markShape = new ToolShape(id, 2);
                markShape.command = drawingCommand;
                tool.postAnnotation(markShape);
            }
        }
    }
}
