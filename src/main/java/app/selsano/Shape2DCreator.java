/*
 * Turns touch events on a board view into flat annotations and manages one live pointer shape.
 * Presses and moves post a blink or a mark annotation built by the base tool. A release posts a
 * nested action block. A finished shape is both inserted on the board and posted as an annotation.
 * The live pointer follows startDrawing, any number of updateDrawing calls, then endDrawing;
 * drawnShape holds it in between, and changes reach the board through ShapeUpdateBlock.
 */
package app.selsano;

import annotations.Annotation;
import app.ui.callbacks.ActionBlock;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.syvonia.jfkit.data.Geometry;
import app.callbacks.AppLog;
import shapes.ElementIds;

import java.util.Locale;

public final class Shape2DCreator extends SelsaNoTool {
    // Vertical offset that keeps the live pointer above the touch position.
    private static final float POINTER_OFFSET_Y = -45.0F;
    /**
     * The live pointer now shown, or null when none is being drawn; updateDrawing and endDrawing
     * do nothing while it is null.
     */
    private LivePointerShape drawnShape;

    public Shape2DCreator(BoardView view) {
        super(view);
    }

    @Override
    public final String getLogTagPrefix() {
        return "Shape2DCreator";
    }

    @Override
    public final void onPressed(Geometry.Point point) {
        postAnnotation(drawBlink(point));
    }

    @Override
    public final void onMoved(Geometry.Point point) {
        postAnnotation(drawMark(point));
    }

    @Override
    public final void onReleased(Geometry.Point point) {
        ActionBlock actionBlock = new ActionBlock(this, 1, point);
        // The release action block is not posted directly but carried as the payload of a second
        // action block.
        postBlock(new ActionBlock(this, 13, actionBlock));
    }

    @Override
    public final void onShapeFinished(BaseShape baseShape) {
        // Type 0 makes ShapeInsertBlock finish the shape through its ShapeTouchListener cast.
        postBlock(new ShapeInsertBlock(this, baseShape, 0));
        postAnnotation(baseShape);
    }

    public final void startDrawing(Geometry.Point point) {
        // Only one live pointer is tracked, so a pointer still open is ended and announced before
        // a new one replaces it.
        if (this.drawnShape != null) {
            endDrawing();
        }
        String id = ElementIds.livePointerTag;
        AppLog.debugTagged(this, String.format(Locale.US, "Began drawing of flat live pointer. [id = '%s'; position = '%s']", id, point));
        LivePointerShape livePointerShape = new LivePointerShape(id);
        addShape(livePointerShape);
        // The anchor sits 45 units above the touch, e.g. a touch at (100, 200) anchors the pointer
        // at (100, 155).
        livePointerShape.setAnchor(new Geometry.Point(point.getX(), point.getY() + POINTER_OFFSET_Y), true);
        this.drawnShape = livePointerShape;
        // Type 0 adds the pointer to the board as a local shape; later moves post type 1 instead.
        postBlock(new ShapeUpdateBlock(this, livePointerShape, 0));
    }

    public final void endDrawing() {
        Annotation livePointerShape = this.drawnShape;
        if (livePointerShape != null) {
            // The field is cleared before posting, so a second endDrawing call finds null and
            // posts nothing.
            this.drawnShape = null;
            Locale locale = Locale.US;
            AppLog.debugTagged(this, "Ended drawing of flat live pointer. [id = '" + livePointerShape.id + "']");
            postBlock(new NotificationDispatcher(this, livePointerShape, 20));
        }
    }

    public final void updateDrawing(Geometry.Point point) {
        LivePointerShape livePointerShape = this.drawnShape;
        if (livePointerShape != null) {
            livePointerShape.setAnchor(new Geometry.Point(point.getX(), point.getY() + POINTER_OFFSET_Y), true);
            // Type 1 notifies the board delegate of the moved pointer rather than adding it again.
            postBlock(new ShapeUpdateBlock(this, livePointerShape, 1));
        }
    }
}
