/*
 * Draws a dot at the shape's point: a circle of radius plus line width in the stroke color, then
 * the radius-sized circle in the fill color over it, which leaves a ring as wide as the line
 * width. It keeps an absolute anchor and a percent target in step like the other flat shapes, and
 * its draw, createPaint and anchor methods are final here.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

public abstract class PointShape extends BaseShape {

	public static final int DEFAULT_RADIUS = 4;

	private int radius = DEFAULT_RADIUS;
	private Geometry.Point target = Geometry.b, anchor = Geometry.b;

	public PointShape(String logTag) {
		super(logTag);
	}

	@Override
	public final void onRectChanged(
			Geometry.Rect newBounds,
			Geometry.Rect oldBounds) {
		super.onRectChanged(newBounds, oldBounds);
		// After super notifies the old and new bounds, the anchor is recomputed from the percent
		// target, so the dot keeps its relative place.
		refreshAnchor();
	}

	@Override
	public final Geometry.Point getTarget() {
		return target;
	}

	@Override
	public final Geometry.Point getAnchor() {
		return anchor;
	}

	@Override
	public final Paint createPaint() {
		Paint paint = super.createPaint();
		// FILL style is needed because both circles are drawn as solid discs.
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	@Override
	public final void draw(
			Context context,
			Canvas canvas) {
		Geometry.Point pos = bottomRight(this.anchor, getSize());

		float x = Utilities.g(context, pos.getX());
		float y = Utilities.g(context, pos.getY());
		float r = Utilities.g(context, this.radius);
		float lw = Utilities.g(context, getLineWidth());

		Paint paint = this.haloPaint.a(this);
		paint.setColor(getStrokeColor());
		// The halo disc's radius is the line width plus the radius, both passed through
		// Utilities.g, so only a ring as wide as the line width shows around the fill disc.
		canvas.drawCircle(x, y, lw + r, paint);

		paint = this.fillPaint.a(this);
		paint.setColor(getFillColor());
		canvas.drawCircle(x, y, r, paint);
	}

	// Relative (0-100) target point of the shape
	public final Geometry.Point getTargetPoint() {
		return this.target;
	}

	public final void setAnchor(
			Geometry.Point anchor,
			boolean updateTarget) {
		if (this.anchor.equals(anchor)) {
			return;
		}

		this.anchor = anchor;

		if (updateTarget) {
			// The target is updated with updateAnchor false, so the call does not loop back
			// through refreshAnchor.
			this.setTarget(toPercentPoint(anchor), false);
		}

		invalidate();
	}

	public final void setTarget(
			Geometry.Point target,
			boolean updateAnchor) {
		// No redraw follows unless updateAnchor leads to a changed anchor.
		if (!this.target.equals(target)) {
			this.target = target;

			if (updateAnchor) {
				this.refreshAnchor();
			}
		}
	}

	public final void setRadius(int radius) {
		// An equal radius returns early without posting a redraw.
		if (this.radius == radius) {
			return;
		}
		this.radius = radius;
		invalidate();
	}

	public final void refreshAnchor() {
		this.setAnchor(this.toAbsolute(this.target), false);
	}
}
