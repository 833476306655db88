/*
 * Draws a crosshair-style pointer at one position: four straight marks along the positive and
 * negative x and y axes, each running from the inner radius out to the outer radius, so the center
 * stays open. Position, radii (default 10 and 30) and thickness (default 4) are held in points,
 * and drawInCanvas converts all of them to pixels before building the path. getAbsolute and
 * getRelative map only the position through the container rect. Drawing is two passes over one
 * path, a wide border stroke and then a narrower center stroke, using the round stroke style from
 * preparePaint.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

public class LivePointerShape extends Shape {
    private float _innerRadius;
    private float _outerRadius;
    private Geometry.Point _position;
    private float _thickness;

    @Override
    public Geometry.Point anchorForShape() {
        // The anchor is the crosshair's center, the point the four marks radiate from.
        return getPosition();
    }

    public float getInnerRadius() {
        return this._innerRadius;
    }

    public void setInnerRadius(float innerRadius) {
        this._innerRadius = innerRadius;
    }

    public float getOuterRadius() {
        return this._outerRadius;
    }

    public void setOuterRadius(float outerRadius) {
        this._outerRadius = outerRadius;
    }

    public Geometry.Point getPosition() {
        return this._position;
    }

    protected void setPosition(Geometry.Point position) {
        this._position = position;
    }

    public float getThickness() {
        return this._thickness;
    }

    public void setThickness(float thickness) {
        this._thickness = thickness;
    }

    /**
     * Creates a new live pointer shape with the configured position
     *
     * @param position The position for the pointer
     * @return Returns the newly configured live pointer shape
     */
    public static LivePointerShape newAbsolute(Geometry.Point position) {
        return new LivePointerShape(false, position);
    }

    public static LivePointerShape newRelative(Geometry.Point position) {
        return new LivePointerShape(true, position);
    }

    @Override
    protected LivePointerShape newInstanceOfThisClass(boolean relative) {
        return new LivePointerShape(relative);
    }

    protected LivePointerShape(boolean relative) {
        this(relative, Geometry.POINT_ZERO);
    }

    protected LivePointerShape(boolean relative, Geometry.Point position) {
        super(relative);
        // With inner 10 and outer 30, each mark is 20 long and the open center spans 20 across.
        this._innerRadius = 10;
        this._outerRadius = 30;
        this._position = position;
        this._thickness = 4;
    }

    @Override
    public LivePointerShape getAbsolute(Geometry.Rect containerRect) {
        LivePointerShape absoluteShape = (LivePointerShape)super.getAbsolute(containerRect);

        // This method converts only the center; radii and thickness are not touched here.
        if (this.isRelative()) {
            Geometry.Point position = this.getPosition();
            position = this.getAbsolutePoint(position, containerRect);
            absoluteShape.setPosition(position);
        }

        return absoluteShape;
    }

    @Override
    public LivePointerShape getRelative(Geometry.Rect containerRect) {
        LivePointerShape relativeShape = (LivePointerShape)super.getRelative(containerRect);

        if (this.isAbsolute()) {
            Geometry.Point position = this.getPosition();
            position = this.getRelativePoint(position, containerRect);
            relativeShape.setPosition(position);
        }

        return relativeShape;
    }

    @Override
    public void drawInCanvas(Context context, Canvas canvas) {
        // Retrieve every value needed to draw the shape and convert it to pixel values
        Geometry.Point position = this.getPosition();
        // Every length is converted to pixels up front so the path coordinates and stroke widths
        // share the same units.
        float pixelXPosition = Utilities.getPixelsFromPoints(context, position.getX());
        float pixelYPosition = Utilities.getPixelsFromPoints(context, position.getY());

        float pixelBorderWidth = Utilities.getPixelsFromPoints(context, this.getBorderWidth());
        float pixelInnerRadius = Utilities.getPixelsFromPoints(context, this.getInnerRadius());
        float pixelOuterRadius = Utilities.getPixelsFromPoints(context, this.getOuterRadius());

        // Get the line thickness from points to pixels
        float pixelLineThickness = Utilities.getPixelsFromPoints(context, this.getThickness());

        // Determine the main center color, and border color
        Integer centerColor = this.getColor();
        Integer borderColor = this.getBorderColor();

        // If there is no value for either, use their defaults
        int backupCenterColor = (int) 0xFFFFFFFFL;
        int backupBorderColor = (int) 0xFF000000L;

        int centerColorValue = Utilities.replaceIfNull(centerColor, backupCenterColor);
        int borderColorValue = Utilities.replaceIfNull(borderColor, backupBorderColor);

        // Prepare a path representing the pointer shape
        Path path = new Path();

        // Add the 4 angle marks for the radial icon
        addLineToPath(path, pixelXPosition + pixelInnerRadius, pixelYPosition, pixelXPosition + pixelOuterRadius, pixelYPosition);
        // With a pixel position of (100, 50) and radii 10 and 30, the previous mark runs from x
        // 110 to 130 at y 50 and this one from x 90 to 70; the two vertical marks below do the
        // same along y.
        addLineToPath(path, pixelXPosition - pixelInnerRadius, pixelYPosition, pixelXPosition - pixelOuterRadius, pixelYPosition);
        addLineToPath(path, pixelXPosition, pixelYPosition + pixelInnerRadius, pixelXPosition, pixelYPosition + pixelOuterRadius);
        addLineToPath(path, pixelXPosition, pixelYPosition - pixelInnerRadius, pixelXPosition, pixelYPosition - pixelOuterRadius);

        // Fetch a reusable paint object
        Paint paint = this.getPaint();

        // Draw the outer stroke/border
        paint.setColor(borderColorValue);
        // Stroke width is the thickness plus the border width on each side, e.g. 4 + 2 × 1 = 6, so
        // a 1-wide border shows around the 4-wide center stroke drawn next.
        paint.setStrokeWidth((pixelBorderWidth * 2) + pixelLineThickness);
        canvas.drawPath(path, paint);

        // And draw the inner shape over top of the border
        paint.setColor(centerColorValue);
        paint.setStrokeWidth(pixelLineThickness);
        // Drawn second over the same path so the center color covers the middle of the wider
        // border stroke.
        canvas.drawPath(path, paint);
    }

    @Override
    protected Paint preparePaint() {
        Paint paint = super.preparePaint();

        // Round caps also wrap the border around each mark's ends; STROKE style is needed because
        // the path is only open segments with no area to fill.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    private static void addLineToPath(Path path, float xStart, float yStart, float xEnd, float yEnd) {
        // moveTo starts a separate subpath, so the four marks are not joined to each other by
        // connecting lines.
        path.moveTo(xStart, yStart);
        path.lineTo(xEnd, yEnd);
    }

    @Override
    public void copyProperties(Shape fromShape, Shape toShape, boolean keepBounds) {
        super.copyProperties(fromShape, toShape, keepBounds);

        if ((fromShape instanceof LivePointerShape) && (toShape instanceof LivePointerShape)) {
            LivePointerShape fromLivePointerShape = (LivePointerShape)fromShape;
            LivePointerShape toLivePointerShape = (LivePointerShape)toShape;

            // Thickness and both radii are always copied, while the position is copied only when
            // keepBounds is false.
            toLivePointerShape.setThickness(fromLivePointerShape.getThickness());
            toLivePointerShape.setInnerRadius(fromLivePointerShape.getInnerRadius());
            toLivePointerShape.setOuterRadius(fromLivePointerShape.getOuterRadius());

            if (!keepBounds) {
                toLivePointerShape.setPosition(fromLivePointerShape.getPosition());
            }
        }
    }
}
