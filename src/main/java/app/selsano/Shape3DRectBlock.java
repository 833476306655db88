/*
 * Draws a flat image shape into the 3D scene through the board delegate, either as a circle at one
 * point or over the image's frame. Shape3DCreatorV2 picks the type from the image's icon mode, and
 * a_4 receives the board view as its object. In both branches the drawing result and a ShapeTask
 * built from the creator, the shape, the image id and 5 are passed to Utilities.i.
 */
package app.selsano;

import commands.DrawingCommand;
import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;
import tasks.ShapeTask;

public final class Shape3DRectBlock implements Blocks.BlockWithObject {
    // 0: draw the image at a single point, any other value: draw it over its frame.
    public final int type;
    public final Shape3DCreatorV2 creator;
    public final FlatImage shape;

    public Shape3DRectBlock(Shape3DCreatorV2 creator, FlatImage imageObject, int i) {
        this.type = i;
        this.creator = creator;
        this.shape = imageObject;
    }

    @Override
    public final void a_4(Object obj) {
        int i = this.type;
        BoardShapeTarget target = (BoardShapeTarget) obj;
        if (i == 0) {
            Geometry.Rect rect = this.shape.getFrame();
            int imageId = this.shape.imageId;
            float height = rect.getSize().getHeight();
            // The point's y is the frame origin's y plus the frame height, e.g. origin y 10 and
            // height 40 give y 50.
            Geometry.Point point = new Geometry.Point(rect.b().getX(), rect.getOrigin().getY() + height);
            BoardView boardView = (BoardView) target;
            BoardActions delegate = boardView.getDelegate();
            // The frame height, scaled to the frame, also sets the circle size; with no delegate,
            // null is passed in place of a command.
            Utilities.i(delegate != null ? delegate.drawCircle(boardView.toFramePoint(point), boardView.scaleToFrameHeight(height), imageId) : null,
                    new ShapeTask(this.creator, this.shape, imageId, 5), null);
            return;
        }
        Geometry.Rect rect2 = this.shape.getFrame();
        int imageId2 = this.shape.imageId;
        BoardView boardView2 = (BoardView) target;
        // This branch hands the delegate and a ShapeTask holding the board, frame and image id to
        // Utilities.j, then casts its result to DrawingCommand.
        Utilities.i((DrawingCommand) Utilities.j(boardView2.getDelegate(), new ShapeTask(boardView2, rect2, imageId2, 1)),
                new ShapeTask(this.creator, this.shape, imageId2, 5), null);
    }
}
