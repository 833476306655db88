/*
 * Represents a polyline drawn as a bordered stroke: an ordered list of points, in points units,
 * plus a line thickness that defaults to 4. getAbsolute and getRelative map every point through
 * the base class's container conversion. drawInCanvas turns the points into one pixel Path and
 * strokes it twice, first wide in the border color and then narrower in the fill color, relying on
 * the round stroke style set by preparePaint. No method here edits the point list in place;
 * getAbsolute, getRelative, copy, copyProperties and updatePointsPosition each put a new list on
 * the target shape.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineShape extends Shape {
    private List<Geometry.Point> _points;
    private float _thickness;

    @Override
    public Geometry.Point anchorForShape() {
        List<Geometry.Point> points = getPoints();
        // An empty list has no first point, so the anchor falls back to POINT_ZERO instead of
        // calling get(0), which would throw.
        return Utilities.replaceIfNull(points.isEmpty() ? null : points.get(0), Geometry.POINT_ZERO);
    }

    public List<Geometry.Point> getPoints() {
        return this._points;
    }

    protected void setPoints(List<Geometry.Point> points) {
        this._points = points;
    }

    public float getThickness() {
        return this._thickness;
    }

    public void setThickness(float thickness) {
        this._thickness = thickness;
    }

    public static LineShape newAbsolute(List<Geometry.Point> points) {
        return new LineShape(false, points);
    }

    public static LineShape newRelative(List<Geometry.Point> points) {
        return new LineShape(true, points);
    }

    @Override
    protected LineShape newInstanceOfThisClass(boolean relative) {
        return new LineShape(relative);
    }

    protected LineShape(boolean relative) {
        // The shared empty list cannot be added to, which works here because every method swaps in
        // a new list instead of editing the current one.
        this(relative, Collections.<Geometry.Point>emptyList());
    }

    protected LineShape(boolean relative, List<Geometry.Point> points) {
        super(relative);
        this._points = points;
        // Default stroke thickness in points, converted to pixels only when drawn.
        this._thickness = 4;
    }

    @Override
    public LineShape getAbsolute(Geometry.Rect containerRect) {
        LineShape absoluteShape = (LineShape)super.getAbsolute(containerRect);

        // Points are converted only when this shape is relative; otherwise the result is returned
        // with no point mapping done here.
        if (this.isRelative()) {
            List<Geometry.Point> points = this.getPoints();

            List<Geometry.Point> absolutePoints = new ArrayList<>(points.size());

            for (Geometry.Point point : points) {
                point = this.getAbsolutePoint(point, containerRect);
                absolutePoints.add(point);
            }

            absoluteShape.setPoints(absolutePoints);
        }

        return absoluteShape;
    }

    @Override
    public LineShape getRelative(Geometry.Rect containerRect) {
        LineShape relativeShape = (LineShape)super.getRelative(containerRect);

        if (this.isAbsolute()) {
            List<Geometry.Point> points = this.getPoints();

            List<Geometry.Point> relativePoints = new ArrayList<>(points.size());

            for (Geometry.Point point : points) {
                point = this.getRelativePoint(point, containerRect);
                relativePoints.add(point);
            }

            relativeShape.setPoints(relativePoints);
        }

        return relativeShape;
    }

    @Override
    public void drawInCanvas(Context context, Canvas canvas) {
        List<Geometry.Point> points = this.getPoints();
        int pointCount = points.size();

        // Don't draw if the array is not of at least 2 points
        if (pointCount < 2) {
            return;
        }

        // Prepare a reusable paint object
        Paint paint = this.getPaint();

        // Convert the line thickness from points to pixels
        float pixelLineThickness = Utilities.getPixelsFromPoints(context, this.getThickness());
        // The border width is converted as well, since it widens the first stroke pass below.
        float pixelBorderWidth = Utilities.getPixelsFromPoints(context, this.getBorderWidth());

        Integer strokeColor = this.getBorderColor();
        Integer fillColor = this.getColor();

        // If there is no value, use black for the border and white for the fill
        int backupStrokeColor = (int)0xFF000000L;
        int backupFillColor = (int)0xFFFFFFFFL;

        int strokeColorValue = Utilities.replaceIfNull(strokeColor, backupStrokeColor);
        int fillColorValue = Utilities.replaceIfNull(fillColor, backupFillColor);

        // Prepare to add points to a path
        Path path = new Path();

        // Start the path with the first point
        Geometry.Point firstPoint = points.get(0);
        Geometry.Point firstPixelPoint = new Geometry.Point(Utilities.getPixelsFromPoints(context, firstPoint.getX()),
                Utilities.getPixelsFromPoints(context, firstPoint.getY()));
        path.moveTo(firstPixelPoint.getX(), firstPixelPoint.getY());

        // Add all the other points to the path
        for (int i = 1; i < pointCount; i++) {
            // Add the next point to the path
            Geometry.Point nextPoint = points.get(i);
            Geometry.Point nextPixelPoint = new Geometry.Point(Utilities.getPixelsFromPoints(context, nextPoint.getX()),
                    Utilities.getPixelsFromPoints(context, nextPoint.getY()));
            path.lineTo(nextPixelPoint.getX(), nextPixelPoint.getY());
        }

        // Draw the border first
        paint.setColor(strokeColorValue);
        // The border pass is the line thickness plus the border width on each side; e.g. thickness
        // 4 and border width 1 give a 6-wide stroke, and the 4-wide fill drawn over it leaves 1
        // showing along each edge.
        paint.setStrokeWidth((pixelBorderWidth * 2) + pixelLineThickness);
        canvas.drawPath(path, paint);

        // Then draw the paths within the borders
        paint.setColor(fillColorValue);
        paint.setStrokeWidth(pixelLineThickness);
        // Same path again, so the fill has to come second or the wider border stroke would hide
        // it.
        canvas.drawPath(path, paint);
    }

    @Override
    protected Paint preparePaint() {
        Paint paint = super.preparePaint();

        // Round caps and joins make the border pass also wrap the line's ends and corners, and
        // STROKE style keeps the open polyline from being filled as an area.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    @Override
    public void copyProperties(Shape fromShape, Shape toShape, boolean keepBounds) {
        super.copyProperties(fromShape, toShape, keepBounds);

        if ((fromShape instanceof LineShape) && (toShape instanceof LineShape)) {
            LineShape fromLineShape = (LineShape)fromShape;
            LineShape toLineShape = (LineShape)toShape;

            toLineShape.setThickness(fromLineShape.getThickness());

            if (!keepBounds) {
                List<Geometry.Point> points = fromLineShape.getPoints();
                // Copied into a new list so the two shapes do not hold the same list object.
                points = new ArrayList<>(points);
                toLineShape.setPoints(points);
            }
        }
    }

    @Override
    public LineShape copy() {
        LineShape newShape = (LineShape)super.copy();

        List<Geometry.Point> points = newShape.getPoints();
        // The copy gets its own list object, so later point changes on either shape start from
        // separate lists.
        points = new ArrayList<>(points);
        newShape.setPoints(points);

        return newShape;
    }

    /**
     * Shifts every point by the same delta, in points; e.g. (10, 20) with deltaX 5 and deltaY -3
     * becomes (15, 17).
     */
    public void updatePointsPosition(float deltaX, float deltaY) {
        // Create a new array that will hold all the moved points
        List<Geometry.Point> updatedPoints = new ArrayList<>();

        List<Geometry.Point> points = this.getPoints();

        for (Geometry.Point point : points) {
            point = new Geometry.Point(point.getX() + deltaX, point.getY() + deltaY);
            updatedPoints.add(point);
        }

        // The old list is left unchanged, so anyone still holding it keeps seeing the previous
        // positions.
        this.setPoints(updatedPoints);
    }


}
