/*
 * Describes an oval by its bounding rectangle and draws it onto an Android Canvas, either filled
 * or as an outline, each with a border around it in the border color. The bounds are held either
 * absolute or as percentages of a reference rectangle. getAbsolute and getRelative let the base
 * class build a copy of the other kind, then replace its bounds with converted ones. The anchor is
 * the center of the bounds.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

@SuppressWarnings("unused")
public class OvalShape extends ClosedShape {

    private Geometry.Rect _bounds;

    @Override
    public Geometry.Point anchorForShape() {
        return getBounds().getCenter();
    }

    public Geometry.Rect getBounds() {
        return _bounds;
    }

    public void setBounds(Geometry.Rect bounds) {
        _bounds = bounds;
    }

    public static OvalShape newAbsolute(Geometry.Rect bounds) {
        return new OvalShape(false, bounds);
    }

    public static OvalShape newRelative(Geometry.Rect bounds) {
        return new OvalShape(true, bounds);
    }

    @Override
    protected OvalShape newInstanceOfThisClass(boolean relative) {
        return new OvalShape(relative);
    }

    /**
     * Used by newInstanceOfThisClass; bounds start as RECT_ZERO until a conversion or
     * copyProperties sets them.
     */
    protected OvalShape(boolean relative) {
        this(relative, Geometry.RECT_ZERO);
    }

    protected OvalShape(boolean relative, Geometry.Rect bounds) {
        super(relative);
        _bounds = bounds;
    }

    /**
     * When this shape is relative, the base class returns a fresh absolute instance with no bounds
     * copied, so the converted bounds are set here; e.g. relative origin (10,10) size (50,50) in
     * maxBounds origin (0,0) size (200,100) becomes origin (20,10) size (100,50). An absolute
     * shape comes back from the base class as a copy that already keeps its bounds.
     */
    @Override
    public OvalShape getAbsolute(Geometry.Rect maxBounds) {
        OvalShape value = (OvalShape) super.getAbsolute(maxBounds);
        if (isRelative()) {
            value.setBounds(getAbsoluteRect(getBounds(), maxBounds));
        }
        return value;
    }

    @Override
    public OvalShape getRelative(Geometry.Rect maxBounds) {
        OvalShape value = (OvalShape) super.getRelative(maxBounds);
        if (isAbsolute()) {
            value.setBounds(getRelativeRect(getBounds(), maxBounds));
        }
        return value;
    }

    @Override
    public void drawInCanvas(Context context, Canvas canvas) {

        Geometry.Rect bounds = getBounds();

        Geometry.Point origin = bounds.getOrigin();
        Geometry.Size size = bounds.getSize();

        float x1Dp = origin.getX();
        float y1Dp = origin.getY();
        float x2Dp = x1Dp + size.getWidth();
        float y2Dp = y1Dp + size.getHeight();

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

                // The border is a second oval grown by borderWidth on every side and painted
                // first, and the shape oval painted over it leaves a ring borderWidth pixels wide;
                // swapping the two draws would hide the shape.
                paint.setStyle(Paint.Style.FILL);

                /* Draw the border */
                RectF rect = new RectF(x1 - borderWidth, y1 - borderWidth, x2 + borderWidth, y2 + borderWidth);
                paint.setColor(borderColor);
                canvas.drawOval(rect, paint);

                /* Draw the shape */
                rect.set(x1, y1, x2, y2);
                paint.setColor(color);
                canvas.drawOval(rect, paint);

                break;
            }

            case STROKED: {

                float strokeThickness = Utilities.getPixelsFromPoints(context, getStrokeThickness());
                paint.setStyle(Paint.Style.STROKE);

                /* Draw border */
                RectF rect = new RectF(x1, y1, x2, y2);
                paint.setColor(borderColor);
                // A stroke is centered on the oval's outline, so widening it by twice borderWidth
                // shows borderWidth pixels outside and inside the narrower stroke drawn next; e.g.
                // stroke 3 and border 1 give a 5-pixel border stroke.
                paint.setStrokeWidth(strokeThickness + borderWidth * 2);
                canvas.drawOval(rect, paint);

                /* Draw the shape */
                paint.setColor(color);
                paint.setStrokeWidth(strokeThickness);
                canvas.drawOval(rect, paint);

                break;
            }
        }
    }

    @Override
    public void copyProperties(Shape originalObj, Shape newObj, boolean copyAsDuplicate) {
        super.copyProperties(originalObj, newObj, copyAsDuplicate);
        if (originalObj instanceof OvalShape && newObj instanceof OvalShape) {
            OvalShape newOvalShape = (OvalShape) newObj;
            OvalShape originalOvalShape = (OvalShape) originalObj;
            // Duplicates skip the bounds because getAbsolute and getRelative set converted bounds
            // themselves; a full copy is given the same Rect instance.
            if (!copyAsDuplicate) {
                newOvalShape.setBounds(originalOvalShape.getBounds());
            }
        }
    }
}
