/*
 * Tracks shapes being drawn on a board view, one field per kind: arrow, image, line, oval,
 * rectangle and symbol, each held from a begin call until an end or cancel call. A begin method
 * first cancels any unfinished shape of its kind, builds the shape with an id from
 * ElementIds.newId, passes it to addShape, records its starting point and posts a start block. The
 * update methods then reshape it from the current pointer point. End applies the last point,
 * clears the field and passes the shape to the subclass through onShapeFinished, while cancel
 * clears the field and posts a block carrying the shape. Every block goes out through postBlock
 * together with the weakly held view.
 */
package app.selsano;

import android.content.Context;
import android.graphics.drawable.Drawable;

import annotations.Annotation;
import app.callbacks.AppLog;
import app.ui.callbacks.ActionBlock;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatArrow;
import com.dorvano.assistance.drawings.shapes.flat.FlatBlink;
import com.dorvano.assistance.drawings.shapes.flat.FlatBoundedShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.assistance.drawings.shapes.flat.FlatLine;
import com.dorvano.assistance.drawings.shapes.flat.MarkShape;
import com.dorvano.assistance.drawings.shapes.flat.OvalShape;
import com.dorvano.assistance.drawings.shapes.flat.RectShape2;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;
import shapes.ElementIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class SelsaNoTool extends BaseLoggable{
    //
    // Constructor
    //
    public SelsaNoTool(BoardView view){
        // Only a weak reference is kept, so the tool does not by itself keep the board view alive.
        this.view = new WeakReference<>(view);
    }
    //
    // Methods - Abstract
    //
    public abstract void onPressed(Geometry.Point point);
    public abstract void onMoved(Geometry.Point point);
    public abstract void onReleased(Geometry.Point point);
    /**
     * Each end method calls this after the field for that shape kind has been cleared, so a
     * subclass may start a new shape of the same kind from inside it.
     */
    public abstract void onShapeFinished(BaseShape shape);
    //
    // Methods - Public Static
    //
    public static Geometry.Rect adjustRect(Geometry.Rect rect, Geometry.Point vertex, Geometry.Point anchor, Geometry.Size size){
        // The size is used both as a width-to-height ratio and, through rectForCorner, as a floor
        // on the rectangle's extents.
        final float ratio_width = size.getWidth();
        final float ratio_height = size.getHeight();
        // Keeps the given bounds when the size has no area.
        if(Float.compare(ratio_width,0) != 0 && Float.compare(ratio_height,0) != 0){
            final float point_x = vertex.getX();
            final float point_y = vertex.getY();
            final float anchor_x = anchor.getX();
            final float anchor_y = anchor.getY();
            // Only the distance from the anchor to the vertex is used here, so the drag direction
            // is dropped. With anchor (0,0), vertex (3,4) and a ratio of 1, diagonal is 5, temp is
            // sqrt((25 * 1) / 2) ≈ 3.54, and the corner lands at (3.54, -3.54).
            final double a = Math.pow(point_x - anchor_x, 2);
            final double b = Math.pow(point_y - anchor_y, 2);
            final double diagonal = Math.sqrt(a + b);
            final double ratio = ratio_width / ratio_height;
            // temp is chosen so that temp² + (temp / ratio)² equals diagonal². The built corner
            // therefore stays as far from the anchor as the pointer is, and its offsets keep the
            // width:height ratio.
            final double temp_num = Math.pow(diagonal, 2) * Math.pow(ratio, 2);
            final double temp_den = 1 + Math.pow(ratio, 2);
            final double temp = Math.sqrt(temp_num / temp_den);
            final float x = (float) (anchor_x + temp);
            final float y = (float) (anchor_y - temp / ratio);
            // The corner is offset by temp in x and temp / ratio in y, so offset_x / offset_y
            // equals the ratio. rectForCorner then keeps each offset at least half of the matching
            // size component.
            final Geometry.Point anchored_point = new Geometry.Point(x, y);
            rect = rectForCorner(anchored_point, anchor, size);
        }
        return rect;
    }
    /**
     * Only the absolute offset on each axis is used, so the result is the same whichever side of
     * the vertex the point is on. Each offset is raised to at least half of the matching
     * minimum_size component. Vertex (10,10) and point (4,13) give offsets 6 and 3, and a
     * minimum_size width of 20 lifts 6 to 10.
     */
    public static Geometry.Rect rectForCorner(Geometry.Point point, Geometry.Point vertex, Geometry.Size minimum_size){
        final float anchor_x = vertex.getX();
        final float anchor_y = vertex.getY();
        final float point_x = point.getX();
        final float point_y = point.getY();
        float offset_x = Math.abs(anchor_x - point_x);
        float offset_y = Math.abs(anchor_y - point_y);
        offset_x = Math.max(offset_x, minimum_size.getWidth() / 2.0f);
        offset_y = Math.max(offset_y, minimum_size.getHeight() / 2.0f);
        Geometry.Point anchor = new Geometry.Point(anchor_x, anchor_y);
        Geometry.Rect centered = new Geometry.Rect(anchor, Geometry.c);
        return Geometry.Rect.f(centered, -offset_x, -offset_y);
    }
    //
    // Methods - Primitive
    //
    public final void cancelArrow(){
        // The field is cleared before the block is posted, so a second cancel call, or a begin
        // call reached while posting, sees no arrow in progress. The other cancel methods follow
        // the same order.
        final Annotation arrow = this.arrow;
        if(arrow != null){
            this.arrow = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Canceled drawing of flat arrow. [id = '%s']", arrow.id));
            postBlock(new NotificationDispatcher(this, arrow, 24));
        }
    }
    /**
     * Images and symbols are cancelled with a ShapeRemoveBlock, while arrows, lines, ovals and
     * rectangles go through a NotificationDispatcher.
     */
    public final void cancelImage(){
        final FlatImage image = this.image;
        if(image != null){
            this.image = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Canceled drawing of flat image. [id = '%s']", image.id));
            postBlock(new ShapeRemoveBlock(this, image, 1));
        }
    }
    public final void cancelLine(){
        final Annotation line = this.line;
        if(line != null){
            this.line = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Canceled drawing of flat line. [id = '%s']", line.id));
            postBlock(new NotificationDispatcher(this, line, 27));
        }
    }
    public final void cancelOval(){
        final Annotation oval = this.oval;
        if(oval != null){
            this.oval = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Canceled drawing of flat oval. [id = '%s']", oval.id));
            postBlock(new NotificationDispatcher(this, oval, 23));
        }
    }
    public final void cancelRect(){
        final Annotation rect = this.rect;
        if(rect != null){
            this.rect = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Canceled drawing of flat rect. [id = '%s']", rect.id));
            postBlock(new NotificationDispatcher(this, rect, 25));
        }
    }
    public final void cancelSymbol(){
        final FlatImage symbol = this.symbol;
        if(symbol != null){
            this.symbol = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Canceled drawing of flat symbol. [id = '%s']", symbol.id));
            postBlock(new ShapeRemoveBlock(this, symbol, 0));
        }
    }
    public final void endArrow(Geometry.Point tail){
        final FlatArrow arrow = this.arrow;
        // The final point is applied while the field is still set, because updateArrowTail does
        // nothing once this.arrow is null. Clearing the field first would end the arrow without
        // its last tail. Every end method relies on this order.
        if(arrow != null){
            updateArrowTail(tail);
            this.arrow = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Ended drawing of flat arrow. [id = '%s'; tail = '%s']", arrow.id, tail));
            onShapeFinished(arrow);
        }
    }
    public final void endImage(Geometry.Point vertex){
        final FlatImage image = this.image;
        if(image != null){
            updateImageVertex(vertex);
            this.image = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Ended drawing of flat image. [id = '%s'; vertex = '%s']", image.id, vertex));
            onShapeFinished(image);
        }
    }
    public final void endLine(Geometry.Point end){
        final FlatLine line = this.line;
        if(line != null){
            // The end point is appended as one more vertex, so a line ended without any moves has
            // two points: the origin and the end.
            addLinePoint(end);
            this.line = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Ended drawing of flat line. [id = '%s'; end = '%s']", line.id, end));
            onShapeFinished(line);
        }
    }
    public final void endOval(Geometry.Point vertex){
        final OvalShape oval = this.oval;
        if(oval != null){
            updateOvalVertex(vertex);
            this.oval = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Ended drawing of flat oval. [id = '%s'; vertex = '%s']", oval.id, vertex));
            onShapeFinished(oval);
        }
    }
    public final void endRect(Geometry.Point vertex) {
        final RectShape2 rect = this.rect;
        if(rect != null) {
            updateRectVertex(vertex);
            this.rect = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Ended drawing of flat rect. [id = '%s'; vertex = '%s']", rect.id, vertex));
            onShapeFinished(rect);
        }
    }
    public final void endSymbol(Geometry.Point vertex){
        final FlatImage symbol = this.symbol;
        if(symbol != null){
            updateSymbolVertex(vertex);
            this.symbol = null;
            AppLog.debugTagged(this, String.format(Locale.US, "Ended drawing of flat symbol. [id = '%s'; vertex = '%s']", symbol.id, vertex));
            onShapeFinished(symbol);
        }
    }
    //
    // Methods - Addition
    //
    public final void addLinePoint(Geometry.Point point){
        final FlatLine line = this.line;
        if(line != null){
            // Appending to a fresh copy works even when the stored list cannot grow. beginLine
            // stores a singletonList, which throws on add.
            final List<Geometry.Point> points = new ArrayList<>(line.getAnchorPoints());
            points.add(point);
            // Every call replaces the whole point list, so the cost grows with the number of
            // points already drawn.
            line.setAnchorPoints(points, true);
        }
    }
    //
    // Methods - Drawing
    //
    public final FlatBlink drawBlink(Geometry.Point position){
        // Blinks and marks use fixed tags rather than new ids, and no field tracks them, so they
        // have no update, end or cancel step and are simply placed at the position.
        final String shape_id = shapes.ElementIds.blinkTag;
        AppLog.debugTagged(this, String.format(Locale.US, "Drawn flat blink. [id = '%s'; position = '%s']", shape_id, position));
        final FlatBlink blink = (FlatBlink) addShape(new FlatBlink(shape_id));
        blink.setAnchor(position, true);
        return blink;
    }
    public final MarkShape drawMark(Geometry.Point position){
        final String shape_id = shapes.ElementIds.markTag;
        AppLog.debugTagged(this, String.format(Locale.US, "Drawn flat mark. [id = '%s'; position = '%s']", shape_id, position));
        final MarkShape mark = (MarkShape) addShape(new MarkShape(shape_id));
        mark.setAnchor(position, true);
        return mark;
    }
    //
    // Methods - Posting
    //
    public final void postBlock(Blocks.BlockWithObject block){
        // The weak reference itself is handed on with the block, not the view it points to.
        Utilities.q(view, block);
    }
    public final void postAnnotation(Annotation annotation){
        postBlock(new NotificationDispatcher(this, annotation, 26));
    }
    //
    // Methods - Underlying
    //
    public BaseShape addShape(BaseShape shape){
        // This method is not final, so a subclass can change how shapes are registered. It returns
        // its argument so that begin and draw methods can cast and configure the result in one
        // chain.
        postBlock(new ActionBlock(this, FLAT_DRAWING_TOOL_ADD_SHAPE, shape));
        return shape;
    }
    //
    // Methods - Updating
    //
    public final void updateArrowTail(Geometry.Point tail){
        final FlatArrow arrow = this.arrow;
        if(arrow != null){
            arrow.setTipPoint(tail, true);
        }
    }
    public final void updateImageVertex(Geometry.Point vertex){
        final FlatImage image = this.image;
        if(image != null){
            final Context context = BaseApplication.getAppContext();
            final Drawable drawable = image.getDrawable();
            final Geometry.Size base_size;
            // With no drawable, or when Android reports -1 for a missing intrinsic size, the base
            // size falls back to Geometry.c.
            if(drawable == null){
                base_size = Geometry.c;
            }else{
                final int width = drawable.getIntrinsicWidth();
                final int height = drawable.getIntrinsicHeight();
                if(width == -1 || height == -1){
                    base_size = Geometry.c;
                }else{
                    base_size = new Geometry.Size(width, height);
                }
            }
            // Both intrinsic dimensions go through Utilities.h with the application context before
            // being used as the ratio. If either value that reaches adjustRect is zero, the image
            // keeps its current bounds.
            final float ratio_width = Utilities.h(context, base_size.getWidth());
            final float ratio_height = Utilities.h(context, base_size.getHeight());
            final Geometry.Size ratio = new Geometry.Size(ratio_width, ratio_height);
            Geometry.Rect bounds = image.getBounds();
            // The anchor is the one recorded by beginImage. This method only runs while image is
            // set, so the initial anchor value is never read here.
            bounds = adjustRect(bounds, vertex, imageAnchor, ratio);
            image.setBounds(bounds, true);
        }
    }
    public final void updateOvalVertex(Geometry.Point vertex){
        final FlatBoundedShape oval = this.oval;
        if(oval != null){
            // Only the distance from the anchor on each axis counts, so dragging to either side of
            // the anchor gives the same oval.
            final Geometry.Rect bounds = rectForCorner(vertex, ovalAnchor, Geometry.c);
            oval.setBounds(bounds, true);
        }
    }
    public final void updateRectVertex(Geometry.Point vertex){
        final FlatBoundedShape rect = this.rect;
        if(rect != null){
            final float vertex_x = vertex.getX();
            final float vertex_y = vertex.getY();
            final float anchor_x = rectAnchor.getX();
            final float anchor_y = rectAnchor.getY();
            // The origin takes the smaller coordinate on each axis, and the size takes the
            // absolute differences. Anchor (10,10) and vertex (4,13) give origin (4,10) and size 6
            // by 3, so the rectangle can be dragged in any direction.
            final float x = Float.compare(vertex_x,anchor_x) == -1 ? vertex_x : anchor_x;
            final float y = Float.compare(vertex_y,anchor_y) == -1 ? vertex_y : anchor_y;
            final float width = Math.abs(vertex_x - anchor_x);
            final float height = Math.abs(vertex_y - anchor_y);
            final Geometry.Point origin = new Geometry.Point(x, y);
            final Geometry.Size size = new Geometry.Size(width, height);
            final Geometry.Rect bounds = new Geometry.Rect(origin, size);
            rect.setBounds(bounds, true);
        }
    }
    public final void updateSymbolVertex(Geometry.Point vertex){
        final FlatImage symbol = this.symbol;
        if(symbol != null){
            final Context context = BaseApplication.getAppContext();
            final Drawable drawable = symbol.getDrawable();
            final Geometry.Size base_size;
            if(drawable == null){
                base_size = Geometry.c;
            }else{
                final int width = drawable.getIntrinsicWidth();
                final int height = drawable.getIntrinsicHeight();
                if(width == -1 || height == -1){
                    base_size = Geometry.c;
                }else{
                    base_size = new Geometry.Size(width, height);
                }
            }
            // Same size lookup and conversion as updateImageVertex, but against symbolAnchor and
            // the symbol's own drawable.
            final float ratio_width = Utilities.h(context, base_size.getWidth());
            final float ratio_height = Utilities.h(context, base_size.getHeight());
            final Geometry.Size ratio = new Geometry.Size(ratio_width, ratio_height);
            Geometry.Rect bounds = symbol.getBounds();
            bounds = adjustRect(bounds, vertex, symbolAnchor, ratio);
            symbol.setBounds(bounds, true);
        }
    }
    //
    // Methods - Beginning
    //
    public final void beginArrow(Geometry.Point head, Drawable drawable){
        // Only one arrow can be in progress at a time. An unfinished one is cancelled, with its
        // block posted, before the new one is created.
        if(arrow != null){
            cancelArrow();
        }
        final String shape_id = shapes.ElementIds.newId();
        AppLog.debugTagged(this, String.format(Locale.US, "Began drawing of flat arrow. [id = '%s'; head = '%s']", shape_id, head));
        final FlatArrow arrow = (FlatArrow) addShape(new FlatArrow(shape_id, drawable));
        // Head and tip start at the same point, so the arrow has no length until updateArrowTail
        // or endArrow moves the tip.
        arrow.setAnchorPoint(head, true);
        arrow.setTipPoint(head, true);
        this.arrow = arrow;
        postBlock(new ActionBlock(this, FLAT_DRAWING_TOOL_BEGIN_ARROW, arrow));
    }
    public final void beginImage(Geometry.Point anchor, int command, Drawable image, boolean set_image_loaded){
        if(this.image != null){
            cancelImage();
        }
        final String shape_id = shapes.ElementIds.newId();
        AppLog.debugTagged(this, String.format(Locale.US, "Began drawing of flat image. [id = '%s'; anchor = '%s']", shape_id, anchor));
        final FlatImage flat_image = (FlatImage) addShape(new FlatImage(shape_id));
        // The image starts at the anchor with size Geometry.c. Its real extent comes only from
        // updateImageVertex or endImage.
        final Geometry.Rect bounds = new Geometry.Rect(anchor, Geometry.c);
        flat_image.setBounds(bounds, true);
        // The set_image_loaded flag is passed straight to setCentered. beginSymbol always passes
        // true instead.
        flat_image.setCentered(set_image_loaded);
        flat_image.setDrawable(image);
        flat_image.resourceId = command;
        this.image = flat_image;
        // The anchor must be recorded here because updateImageVertex measures every later pointer
        // position from it.
        imageAnchor = anchor;
        // Images are announced with a ShapeInsertBlockV2 carrying 0, where symbols use 1. Neither
        // has an ActionBlock code.
        postBlock(new ShapeInsertBlockV2(this, flat_image, 0));
    }
    public final void beginLine(Geometry.Point origin){
        if(line != null){
            cancelLine();
        }
        final String shape_id = shapes.ElementIds.newId();
        AppLog.debugTagged(this, String.format(Locale.US, "Began drawing of flat line. [id = '%s'; origin = '%s']", shape_id, origin));
        final FlatLine line = (FlatLine) addShape(new FlatLine(shape_id));
        // The line starts with just its origin, and each addLinePoint call or endLine adds one
        // more point.
        line.setAnchorPoints(Collections.singletonList(origin), true);
        this.line = line;
        postBlock(new ActionBlock(this, FLAT_DRAWING_TOOL_BEGIN_LINE, line));
    }
    public final void beginOval(Geometry.Point anchor){
        if(oval != null){
            cancelOval();
        }
        final String shape_id = shapes.ElementIds.newId();
        AppLog.debugTagged(this, String.format(Locale.US, "Began drawing of flat oval. [id = '%s'; anchor = '%s']", shape_id, anchor));
        final OvalShape oval = (OvalShape) addShape(new OvalShape(shape_id));
        final Geometry.Rect bounds = new Geometry.Rect(anchor, Geometry.c);
        oval.setBounds(bounds, true);
        this.oval = oval;
        // The later oval updates measure from this anchor.
        ovalAnchor = anchor;
        postBlock(new ActionBlock(this, FLAT_DRAWING_TOOL_BEGIN_OVAL, oval));
    }
    public final void beginRect(Geometry.Point anchor) {
        if(rect != null) {
            cancelRect();
        }
        final String shape_id = shapes.ElementIds.newId();
        AppLog.debugTagged(this, String.format(Locale.US, "Began drawing of flat rect. [id = '%s'; anchor = '%s']", shape_id, anchor));
        final RectShape2 rect = (RectShape2) addShape(new RectShape2(shape_id));
        final Geometry.Rect bounds = new Geometry.Rect(anchor, Geometry.c);
        rect.setBounds(bounds, true);
        this.rect = rect;
        // updateRectVertex takes one corner of the rectangle from this anchor and the opposite
        // corner from the pointer.
        rectAnchor = anchor;
        postBlock(new ActionBlock(this, FLAT_DRAWING_TOOL_BEGIN_RECT, rect));
    }
    public final void beginSymbol(Geometry.Point anchor, int command, Drawable symbol_drawable){
        if(symbol != null){
            cancelSymbol();
        }
        final String shape_id = shapes.ElementIds.newId();
        AppLog.debugTagged(this, String.format(Locale.US, "Began drawing of flat symbol. [id = '%s'; anchor = '%s']", shape_id, anchor));
        final FlatImage symbol = (FlatImage) addShape(new FlatImage(shape_id));
        final Geometry.Rect symbol_bounds = new Geometry.Rect(anchor, Geometry.c);
        symbol.setBounds(symbol_bounds, true);
        symbol.setCentered(true);
        symbol.setDrawable(symbol_drawable);
        // A symbol is a FlatImage told apart from a plain image only by this flag, the forced
        // centering and the 1 in its insert block.
        symbol.symbol = true;
        symbol.resourceId = command;
        this.symbol = symbol;
        symbolAnchor = anchor;
        postBlock(new ShapeInsertBlockV2(this, symbol, 1));
    }
    //
    // Constants
    //
    private final static int FLAT_DRAWING_TOOL_ADD_SHAPE = 7;
    /**
     * These are the codes that addShape and the begin methods for arrow, line, oval and rectangle
     * pass to ActionBlock.
     */
    private final static int FLAT_DRAWING_TOOL_BEGIN_ARROW = 12;
    private final static int FLAT_DRAWING_TOOL_BEGIN_LINE = 9;
    private final static int FLAT_DRAWING_TOOL_BEGIN_OVAL = 10;
    private final static int FLAT_DRAWING_TOOL_BEGIN_RECT = 11;
    //
    // Variables - Flat
    //
    private FlatArrow arrow;
    private FlatImage image;
    private FlatLine line;
    private OvalShape oval;
    private RectShape2 rect;
    private FlatImage symbol;
    //
    // Variables - Anchor
    //
    private Geometry.Point imageAnchor = Geometry.b;
    /**
     * Each anchor is overwritten by its begin method before the shape field is set, so the initial
     * value is not used by any update.
     */
    private Geometry.Point ovalAnchor = Geometry.b;
    private Geometry.Point rectAnchor = Geometry.b;
    private Geometry.Point symbolAnchor = Geometry.b;
    //
    // Variables - View
    //
    private final WeakReference<ChainBlock> view;
}
