/*
 * Describes a single point drawn as a filled dot of radius thickness with a border ring around it,
 * positioned either absolutely or as percentages of a reference rectangle. Conversions reuse the
 * base class copy and then replace only the position, while thickness travels with every copy.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

@SuppressWarnings("unused")
public class PointShape extends Shape {

    private Geometry.Point _position;
    /**
     * Dot radius in points, not a diameter; drawInCanvas uses it directly as the circle radius.
     * Defaults to 4.
     */
    private float _thickness;

    @Override
    public Geometry.Point anchorForShape() {
        return getPosition();
    }

    public Geometry.Point getPosition() {
        return _position;
    }

    protected void setPosition(Geometry.Point position) {
        _position = position;
    }

    public float getThickness() {
        return _thickness;
    }

    public void setThickness(float thickness) {
        _thickness = thickness;
    }

    public static PointShape newAbsolute(Geometry.Point position) {
        return new PointShape(false, position);
    }

    public static PointShape newRelative(Geometry.Point position) {
        return new PointShape(true, position);
    }

    @Override
    protected PointShape newInstanceOfThisClass(boolean relative) {
        return new PointShape(relative);
    }

    protected PointShape(boolean relative) {
        this(relative, Geometry.POINT_ZERO);
    }

    protected PointShape(boolean relative, Geometry.Point position) {
        super(relative);
        _position = position;
        _thickness = 4f;
    }

    @Override
    public PointShape getAbsolute(Geometry.Rect maxBounds) {
        PointShape value = (PointShape) super.getAbsolute(maxBounds);
        // Only a relative point needs converting; e.g. (50,25) in maxBounds origin (10,20) size
        // (200,100) becomes (110,45).
        if (isRelative()) {
            value.setPosition(getAbsolutePoint(getPosition(), maxBounds));
        }
        return value;
    }

    @Override
    public PointShape getRelative(Geometry.Rect maxBounds) {
        PointShape value = (PointShape) super.getRelative(maxBounds);
        if (isAbsolute()) {
            value.setPosition(getRelativePoint(getPosition(), maxBounds));
        }
        return value;
    }

    @Override
    public void drawInCanvas(Context context, Canvas canvas) {

        Geometry.Point origin = getPosition();
        float cxDp = origin.getX();
        float cyDp = origin.getY();

        // Convert values from points to pixels
        float cx = Utilities.getPixelsFromPoints(context, cxDp);
        float cy = Utilities.getPixelsFromPoints(context, cyDp);
        float thickness = Utilities.getPixelsFromPoints(context, getThickness());
        float borderWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());
        int borderColor = Utilities.replaceIfNull(getBorderColor(), Color.BLACK);
        int color = Utilities.replaceIfNull(getColor(), Color.WHITE);

        Paint paint = getPaint();
        // The shared Paint is set to FILL and recolored on each call, since the same object is
        // reused across draws.
        paint.setStyle(Paint.Style.FILL);

        /* Draw the border */
        paint.setColor(borderColor);
        // The border circle is drawn first with radius thickness plus borderWidth, then the dot
        // over it, leaving a ring borderWidth wide; e.g. thickness 4 and border 1 give radii of 5
        // and 4 points, converted to pixels.
        canvas.drawCircle(cx, cy, thickness + borderWidth, paint);

        /* Draw the shape */
        paint.setColor(color);
        canvas.drawCircle(cx, cy, thickness, paint);
    }

    @Override
    public void copyProperties(Shape originalObj, Shape newObj, boolean copyAsDuplicate) {
        super.copyProperties(originalObj, newObj, copyAsDuplicate);
        if (originalObj instanceof PointShape && newObj instanceof PointShape) {
            PointShape newPointShape = (PointShape) newObj;
            PointShape originalPointShape = (PointShape) originalObj;
            // Thickness is copied even for duplicates, unlike the position, which getAbsolute and
            // getRelative set after converting it.
            newPointShape.setThickness(originalPointShape.getThickness());
            if (!copyAsDuplicate) {
                newPointShape.setPosition(originalPointShape.getPosition());
            }
        }
    }
}
