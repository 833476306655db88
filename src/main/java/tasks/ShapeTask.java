package tasks;

import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Locale;

import app.callbacks.AppLog;
import app.selsano.Shape3DCreatorV2;
import commands.DrawingCommand;
import models.IconShape;
import models.ShapeWithRef;

/**
 * The two steps of turning a flat image into a 3D one (Shape3DRectBlock). Kind 1 asks the board's
 * delegate to draw the image over the frame, in frame coordinates; kind 5 keeps the drawn command
 * as an IconShape annotation of the creator, under the flat image's id.
 */
public final class ShapeTask implements Utilities.IfLetGetBlock<BoardActions, DrawingCommand>, Utilities.IfLetBlock<DrawingCommand> {
    public final int kind;
    public final Object first;
    public final Object second;
    public final int imageId;

    public ShapeTask(Object first, Object second, int imageId, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.imageId = imageId;
    }

    /** Kind 1: draws the image over the frame rect (first: the board view, second: the rect in board points). */
    @Override
    public final DrawingCommand a(BoardActions delegate) {
        BoardView boardView = (BoardView) first;
        Geometry.Rect rect = (Geometry.Rect) second;
        Geometry.Point origin = rect.getOrigin();
        Geometry.Point topLeft = boardView.toFramePoint(origin);
        Geometry.Point bottomRight = boardView.toFramePoint(new Geometry.Point(origin.getX() + rect.getSize().getWidth(), origin.getY() + rect.getSize().getHeight()));
        Geometry.Rect frameRect = new Geometry.Rect(topLeft, new Geometry.Size(bottomRight.getX() - topLeft.getX(), bottomRight.getY() - topLeft.getY()));
        return delegate.drawRect(frameRect, imageId);
    }

    /** Kind 5: the drawn command becomes the creator's annotation (first: the creator, second: the flat image). */
    @Override
    public final void a_4(DrawingCommand command) {
        Shape3DCreatorV2 creator = (Shape3DCreatorV2) first;
        FlatImage image = (FlatImage) second;
        AppLog.debugTagged(creator, String.format(Locale.US, "Converted flat image to 3D image. [id = '%s'; image = '%d']", image.id, imageId));
        ShapeWithRef shape = new IconShape(image.id);
        shape.command = command;
        creator.postAnnotation(shape);
    }
}
