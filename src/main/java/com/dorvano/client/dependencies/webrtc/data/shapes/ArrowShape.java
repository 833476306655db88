/*
 * Models an arrow between a head and a tail point, held in relative or absolute coordinates and
 * drawn from a vector resource. Changing either point through its setter notifies the delegate to
 * redraw. The conversions map both points against a parent rectangle. drawInCanvas rotates and
 * sizes the drawable so that its diagonal runs from head to tail.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import static com.syvonia.jfkit.data.Geometry.POINT_ZERO;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.dorvano.client.R;
import com.dorvano.client.application.AppResources;
import com.syvonia.jfkit.data.Geometry.Point;
import com.syvonia.jfkit.data.Geometry.Rect;
import com.syvonia.jfkit.utilities.Utilities;

public class ArrowShape extends Shape {

    private Point _head;
    public Point getHead() { return _head; }
    public void setHead(Point head) {
        // Equal values return early, so a no-op change sends no redraw notification.
        if (Utilities.areObjectsEqual(_head, head)) {
            return;
        }
        _head = head;
        notifyDelegateRedraw();
    }

    private Point _tail;
    public Point getTail() { return _tail; }
    public void setTail(Point tail) {
        if (Utilities.areObjectsEqual(_tail, tail)) {
            return;
        }
        _tail = tail;
        notifyDelegateRedraw();
    }

    @Override
    public Point anchorForShape() {
        return getHead();
    }

    public static ArrowShape newAbsolute(Point head, Point tail) {
        return new ArrowShape(false, head, tail);
    }

    public static ArrowShape newRelative(Point head, Point tail) {
        return new ArrowShape(true, head, tail);
    }

    @Override
    protected ArrowShape newInstanceOfThisClass(boolean relative) {
        return new ArrowShape(relative);
    }

    protected ArrowShape(boolean isRelative) {
        // Both points start at POINT_ZERO until the setters or copyProperties fill them in.
        this(isRelative, POINT_ZERO, POINT_ZERO);
    }

    protected ArrowShape(boolean isRelative, Point head, Point tail) {
        super(isRelative);
        _head = head;
        _tail = tail;
    }

    @Override
    public ArrowShape getAbsolute(Rect parentSize) {
        // The base class supplies the result; head and tail are mapped through getAbsolutePoint
        // only when this shape is relative, otherwise they stay as the base produced them.
        ArrowShape absoluteShape = (ArrowShape)super.getAbsolute(parentSize);
        if (this.isRelative()) {
            absoluteShape.setHead(getAbsolutePoint(this.getHead(), parentSize));
            absoluteShape.setTail(getAbsolutePoint(this.getTail(), parentSize));
        }
        return absoluteShape;
    }

    @Override
    public ArrowShape getRelative(Rect parentSize) {
        ArrowShape relativeShape = (ArrowShape)super.getRelative(parentSize);
        if (this.isAbsolute()) {
            relativeShape.setHead(getRelativePoint(this.getHead(), parentSize));
            relativeShape.setTail(getRelativePoint(this.getTail(), parentSize));
        }
        return relativeShape;
    }

    @Override
    public void drawInCanvas(Context context, Canvas canvas) {
        final Shape self = this;

        Drawable vector = AppResources.getDrawable(context, R.drawable.assistance_drawing_arrow_straight);
        if (vector == null) {
            return;
        }

        Point head = getHead();
        // Points are converted to pixels first, so every distance below is in pixels.
        float headX = Utilities.getPixelsFromPoints(context, head.getX());
        float headY = Utilities.getPixelsFromPoints(context, head.getY());

        Point tail = getTail();
        float tailX = Utilities.getPixelsFromPoints(context, tail.getX());
        float tailY = Utilities.getPixelsFromPoints(context, tail.getY());

        double a = tailX - headX;
        double b = tailY - headY;
        // distance between head and tail
        double c = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));

        // For a square drawable the ratio is 1, so c = 100 gives ab = sqrt(10001 / 2) ≈ 70.7, a
        // square whose diagonal is about 100 and so spans head to tail.
        double drawableRatio = (double)vector.getIntrinsicWidth() / vector.getIntrinsicHeight();
        // width of the drawable bounds, derived from the head-tail distance
        double ab = Math.sqrt((Math.pow(drawableRatio, 2)+Math.pow(c, 2))/(1+drawableRatio));

        // With the tail straight below the head, a is 0 and angle is -45, so the canvas turns 45
        // degrees clockwise about the head and the bounds' diagonal, which starts at 45 degrees,
        // then points straight down at the tail.
        float angle = (float)Math.toDegrees(Math.atan2(a, b)) - 45;

        // save and restore keep the rotation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.rotate(-angle, headX, headY);
        vector.setBounds(Math.round(headX), Math.round(headY),
                (int)Math.round(headX+ab), (int)Math.round(headY+ab/drawableRatio));

        // A null color falls back to white, which under MULTIPLY leaves the drawable's colors as
        // they are.
        Integer colorFilter = Utilities.replaceIfNull(self.getColor(), Color.WHITE);
        vector.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        vector.draw(canvas);
        canvas.restore();
    }

    @Override
    public void copyProperties(Shape source, Shape target, boolean void_move) {
        super.copyProperties(source, target, void_move);

        // If either shape is not an arrow, only the base properties are copied.
        if (!(source instanceof ArrowShape
                && target instanceof ArrowShape)) {
            return;
        }

        ArrowShape _target = (ArrowShape)target;
        ArrowShape _source = (ArrowShape)source;

        // With void_move true the target keeps its own head and tail, so style copies without
        // moving the arrow.
        if (void_move == false) {
            _target.setHead(_source.getHead());
            _target.setTail(_source.getTail());
        }
    }
}
