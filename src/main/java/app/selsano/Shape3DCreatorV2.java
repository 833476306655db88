/*
 * Turns touch events into annotations in one of two modes chosen by the continuous flag. In
 * continuous mode, presses, moves and finished shapes take the flat annotation path of the base
 * tool. Otherwise, presses and moves post a Shape3DMarkBlock that draws through the board
 * delegate, and finished shapes are routed by class to arrow, image or line blocks. Releases in
 * either mode create a fresh id and post a pin request whose CallbackDispatcher receives the mode
 * flag.
 */
package app.selsano;

import commands.DrawingCommand;
import app.ui.callbacks.ActionBlock;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatArrow;
import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.assistance.drawings.shapes.flat.FlatLine;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.data.Geometry;
import shapes.ElementIds;

public final class Shape3DCreatorV2 extends SelsaNoTool {
    /**
     * Public and read on each event, so changing it switches the mode for the next press, move,
     * release or finished shape.
     */
    public boolean continuous;

    public Shape3DCreatorV2(BoardView view) {
        super(view);
    }

    @Override
    public final String getLogTagPrefix() {
        return "Shape3DCreatorV2";
    }

    @Override
    public final void onPressed(Geometry.Point point) {
        if (this.continuous) {
            postAnnotation(drawBlink(point));
            return;
        }
        // Type 0 draws a 3D blink; onMoved passes type 1 for a mark.
        postBlock(new Shape3DMarkBlock(this, point, 0));
    }

    @Override
    public final void onMoved(Geometry.Point point) {
        if (this.continuous) {
            postAnnotation(drawMark(point));
            return;
        }
        postBlock(new Shape3DMarkBlock(this, point, 1));
    }

    @Override
    public final void onReleased(Geometry.Point point) {
        // The flag is copied into the dispatcher, so a later change of mode does not affect this
        // release.
        boolean z = this.continuous;
        String newId = ElementIds.newId();
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(this, z, point, newId, 4);
        postBlock(new QueuePinFailureBlock(this, newId, point, callbackDispatcher, 9));
    }

    @Override
    public final void onShapeFinished(BaseShape baseShape) {
        // Type 3 falls into ShapeInsertBlock's last branch, which casts the target to
        // BoardShapeTarget.
        postBlock(new ShapeInsertBlock(this, baseShape, 3));
        if (this.continuous) {
            postAnnotation(baseShape);
        } else if (baseShape instanceof FlatArrow) {
            FlatArrow flatArrow = (FlatArrow) baseShape;
            postBlock(new ActionBlock(this, 5, flatArrow));
        } else if (baseShape instanceof FlatImage) {
            FlatImage imageObject = (FlatImage) baseShape;
            // Icon-mode images use Shape3DRectBlock type 0, drawn at one point derived from the
            // frame; other images use type 1, drawn over the frame.
            if (imageObject.iconMode) {
                postBlock(new Shape3DRectBlock(this, imageObject, 0));
            } else {
                postBlock(new Shape3DRectBlock(this, imageObject, 1));
            }
        } else if (baseShape instanceof FlatLine) {
            FlatLine flatLine = (FlatLine) baseShape;
            postBlock(new ActionBlock(this, 4, flatLine));
        }
    }

    /**
     * When num is null the trackable keeps its current color.
     */
    public static void applyShapeColor(DrawingCommand drawingCommand, Integer num) {
        if (num != null) {
            InputManager.overrideTrackableColor(drawingCommand.trackableId, num);
        }
    }
}
