/*
 * Describes an axis-aligned rectangle and draws it onto an Android Canvas, filled or outlined,
 * each with a border around it. It keeps its rectangle either absolute or as percentages of a
 * reference rectangle. To convert, it lets the base class build the copy and then swaps in the
 * converted rectangle. The anchor is the rectangle's center.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

@SuppressWarnings("unused")
public class RectShape extends ClosedShape {

    private Geometry.Rect _rect;

    @Override
    public Geometry.Point anchorForShape() {
        return getRect().getCenter();
    }

    public Geometry.Rect getRect() {
        return _rect;
    }

    public void setRect(Geometry.Rect rect) {
        _rect = rect;
    }

    public static RectShape newAbsolute(Geometry.Rect rect) {
        return new RectShape(false, rect);
    }

    public static RectShape newRelative(Geometry.Rect rect) {
        return new RectShape(true, rect);
    }

    @Override
    protected RectShape newInstanceOfThisClass(boolean relative) {
        return new RectShape(relative);
    }

    protected RectShape(boolean relative) {
        this(relative, Geometry.RECT_ZERO);
    }

    protected RectShape(boolean relative, Geometry.Rect rect) {
        super(relative);
        _rect = rect;
    }

    /**
     * relativeBounds is the reference rectangle the percentages refer to. Only a relative shape
     * gets a converted rectangle; an absolute one already comes back from the base class as a
     * copy.
     */
    @Override
    public RectShape getAbsolute(Geometry.Rect relativeBounds) {
        RectShape value = (RectShape) super.getAbsolute(relativeBounds);
        if (isRelative()) {
            value.setRect(getAbsoluteRect(getRect(), relativeBounds));
        }
        return value;
    }

    /**
     * Reverse of getAbsolute: absolute origin (20,10) size (100,50) in relativeBounds origin (0,0)
     * size (200,100) becomes origin (10,10) size (50,50) in percent.
     */
    @Override
    public RectShape getRelative(Geometry.Rect relativeBounds) {
        RectShape value = (RectShape) super.getRelative(relativeBounds);
        if (isAbsolute()) {
            value.setRect(getRelativeRect(getRect(), relativeBounds));
        }
        return value;
    }

    @Override
    public void drawInCanvas(Context context, Canvas canvas) {

        Geometry.Rect rect = getRect();
        Geometry.Point origin = rect.getOrigin();
        Geometry.Size size = rect.getSize();

        // Right and bottom edges are derived in points from origin plus size, then each edge is
        // converted to pixels separately.
        float x1Dp = origin.getX();
        float y1Dp = origin.getY();
        float x2Dp = x1Dp + size.getWidth();
        float y2Dp = y1Dp + size.getHeight();

        // Convert values from points to pixels
        float x1 = Utilities.getPixelsFromPoints(context, x1Dp);
        float y1 = Utilities.getPixelsFromPoints(context, y1Dp);
        float x2 = Utilities.getPixelsFromPoints(context, x2Dp);
        float y2 = Utilities.getPixelsFromPoints(context, y2Dp);
        float borderWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());

        int borderColor = Utilities.replaceIfNull(getBorderColor(), Color.BLACK);
        int color = Utilities.replaceIfNull(getColor(), Color.WHITE);
        Paint paint = getPaint();

        switch (getDrawingType()) {

            case FILLED: {

                // The border rectangle reaches borderWidth beyond every edge and is painted before
                // the shape, so the shape covers its middle and a border band remains.
                paint.setStyle(Paint.Style.FILL);

                /* Draw the border */
                paint.setColor(borderColor);
                canvas.drawRect(x1 - borderWidth, y1 - borderWidth, x2 + borderWidth, y2 + borderWidth, paint);

                /* Draw the shape */
                paint.setColor(color);
                canvas.drawRect(x1, y1, x2, y2, paint);

                break;
            }

            case STROKED: {

                float strokeThickness = Utilities.getPixelsFromPoints(context, getStrokeThickness());
                paint.setStyle(Paint.Style.STROKE);

                /* Draw the border */
                paint.setColor(borderColor);
                // The stroke is centered on the rectangle's edges, so the wider border stroke
                // shows borderWidth pixels on each side of the narrower shape stroke drawn after
                // it.
                paint.setStrokeWidth(strokeThickness + borderWidth * 2);
                canvas.drawRect(x1, y1, x2, y2, paint);

                /* Draw the shape */
                paint.setColor(color);
                paint.setStrokeWidth(strokeThickness);
                canvas.drawRect(x1, y1, x2, y2, paint);

                break;
            }
        }
    }

    @Override
    public void copyProperties(Shape originalObj, Shape newObj, boolean copyAsDuplicate) {
        super.copyProperties(originalObj, newObj, copyAsDuplicate);
        if (originalObj instanceof RectShape && newObj instanceof RectShape) {
            RectShape newRectShape = (RectShape) newObj;
            RectShape originalRectShape = (RectShape) originalObj;
            // Duplicates leave the rectangle unset because conversions supply a converted one.
            if (!copyAsDuplicate) {
                newRectShape.setRect(originalRectShape.getRect());
            }
        }
    }
}
