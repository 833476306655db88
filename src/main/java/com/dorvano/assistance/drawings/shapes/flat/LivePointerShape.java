/*
 * Draws a crosshair at the shape's screen point: four arms leave a gap of crossOffset around the
 * centre and end at crossLength, stroked first wide in the stroke color and then narrower in the
 * fill color. Anchor is absolute and target is a percent of the bounds; setAnchor, setTarget and
 * refreshAnchor keep the two in step, and a change of bounds recomputes the anchor from the
 * target.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

public final class LivePointerShape extends BaseShape {

	/**
	 * Unscaled lengths; draw passes each through Utilities.g the same way as the coordinates.
	 */
	private int crossOffset = 10, crossLength = 30, strokeWidth = 4;
	private Geometry.Point target = Geometry.b, anchor = Geometry.b;

	public LivePointerShape(String logTag) {
		super(logTag);
	}

	@Override
	public String getLogTagPrefix() {
		return "FlatLivePointerShape";
	}

	@Override
	public void onRectChanged(
			Geometry.Rect newBounds,
			Geometry.Rect oldBounds) {
		super.onRectChanged(newBounds, oldBounds);
		// Runs after super has notified the old and new bounds, so the anchor is recomputed
		// against the new bounds; e.g. target (50, 50) in bounds origin (0, 0), size (200, 100)
		// becomes anchor (100, 50).
		refreshAnchor();
	}

	@Override
	public Geometry.Point getTarget() {
		return target;
	}

	@Override
	public Geometry.Point getAnchor() {
		return anchor;
	}

	@Override
	public Paint createPaint() {
		// Round caps and joins with STROKE style; the halo and fill paints both get this setup
		// because BaseShape's factories default to createPaint.
		Paint paint = super.createPaint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}

	@Override
	public void draw(
			Context context,
			Canvas canvas) {
		Geometry.Point pos = bottomRight(this.anchor, getSize());

		float x = Utilities.g(context, pos.getX());
		float y = Utilities.g(context, pos.getY());
		float co = Utilities.g(context, this.crossOffset);
		float cl = Utilities.g(context, this.crossLength);

		Path path = new Path();
		// Each arm starts co from the centre and ends cl away, leaving an empty gap around the
		// marked spot.
		path.moveTo(x + co, y);
		path.lineTo(x + cl, y);
		path.moveTo(x - co, y);
		path.lineTo(x - cl, y);
		path.moveTo(x, y + co);
		path.lineTo(x, y + cl);
		path.moveTo(x, y - co);
		path.lineTo(x, y - cl);

		float lw = Utilities.g(context, getLineWidth());
		float sw = Utilities.g(context, this.strokeWidth);

		Paint paint = this.haloPaint.a(this);
		paint.setColor(getStrokeColor());
		// The halo stroke is wider than the fill stroke by lw on each side, so a stroke-colored
		// border stays visible after the fill path is drawn over it; emphasize widens that border.
		paint.setStrokeWidth(lw * 2 + sw);
		canvas.drawPath(path, paint);

		paint = this.fillPaint.a(this);
		paint.setColor(getFillColor());
		paint.setStrokeWidth(sw);
		canvas.drawPath(path, paint);
	}

	public void setAnchor(
			Geometry.Point anchor,
			boolean updateTarget) {
		if (this.anchor.equals(anchor)) {
			return;
		}

		this.anchor = anchor;

		if (updateTarget) {
			// updateAnchor is false so setTarget does not call back into refreshAnchor and this
			// method.
			this.setTarget(toPercentPoint(anchor), false);
		}

		invalidate();
	}

	public void setTarget(
			Geometry.Point target,
			boolean updateAnchor) {
		// setTarget never posts a redraw on its own; one follows only when updateAnchor is true
		// and the recomputed anchor differs.
		if (!this.target.equals(target)) {
			this.target = target;

			if (updateAnchor) {
				this.refreshAnchor();
			}
		}
	}

	public void refreshAnchor() {
		this.setAnchor(this.toAbsolute(this.target), false);
	}
}
