/*
 * Draws an arrow by stretching and rotating one drawable from an anchor point to a tip point.
 * Anchor and tip are absolute points, while target and tipTarget hold the same points after
 * toPercentPoint, and toAbsolute maps them back. Each setter's flag says whether to sync the
 * paired value, and the paired call passes false so the pair never recurses. onRectChanged
 * recomputes anchor and tip from the stored targets.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

public final class FlatArrow extends BaseShape {
	@Override public Geometry.Point getAnchor() {
		return anchor;
	}

	@Override public Geometry.Point getTarget() {
		return target;
	}

	public final Geometry.Point getAnchorPoint() {
		return anchor;
	}

	public final Geometry.Point getTipPoint() {
		return tip;
	}

	public final Geometry.Point getTipTarget() {
		return tipTarget;
	}

	public final void setAnchorPoint(Geometry.Point anchorPoint, boolean updateTarget) {
		if (!anchor.equals(anchorPoint)) {
			anchor = anchorPoint;
			if (updateTarget) {
				setTarget(toPercentPoint(anchorPoint), false);
			}
			invalidate();
		}
	}

	public final void setTipPoint(Geometry.Point tipPoint, boolean updateTipTarget) {
		if (!tip.equals(tipPoint)) {
			tip = tipPoint;
			if (updateTipTarget) {
				setTipTarget(toPercentPoint(tipPoint), false);
			}
			invalidate();
		}
	}

	/**
	 * Only stores the value. A redraw comes from setAnchorPoint, and only when updateAnchor
	 * actually changes the anchor.
	 */
	public final void setTarget(Geometry.Point p, boolean updateAnchor) {
		if (!target.equals(p)) {
			target = p;
			if (updateAnchor) {
				updateAnchor();
			}
		}
	}

	public final void setTipTarget(Geometry.Point tipTarget, boolean updateTip) {
		if (!this.tipTarget.equals(tipTarget)) {
			this.tipTarget = tipTarget;
			if (updateTip) {
				updateTip();
			}
		}
	}

	public final void updateAnchor() {
		setAnchorPoint(toAbsolute(target), false);
	}

	public final void updateTip() {
		setTipPoint(toAbsolute(tipTarget), false);
	}

	public FlatArrow(String id, Drawable drawable) {
		super(id);
		this.drawable = drawable;
	}

	@Override public void onRectChanged(Geometry.Rect newValue, Geometry.Rect oldValue) {
		super.onRectChanged(newValue, oldValue);
		updateAnchor();
		updateTip();
	}

	@Override public void draw(Context context, Canvas canvas) {
		Drawable d = drawable;
		Geometry.Size areaSize = getSize();

		Geometry.Point p1 = bottomRight(anchor, areaSize);
		float pt1x = Utilities.g(context, p1.getX());
		float pt1y = Utilities.g(context, p1.getY());

		Geometry.Point p2 = bottomRight(tip, areaSize);
		float pt2x = Utilities.g(context, p2.getX());
		float pt2y = Utilities.g(context, p2.getY());

		// Pixel length of the arrow: anchor (0,0) and tip (30,40) give 50.
		double h = Math.sqrt(Math.pow(pt2x - pt1x, 2) + Math.pow(pt2y - pt1y, 2));

		double ratio = (double)d.getIntrinsicWidth() / d.getIntrinsicHeight();
		// Width of the drawable bounds. With ratio 2 and h 50, it is sqrt((4 + 2500) / 3), about
		// 28.9, and the height below is w / ratio, about 14.4.
		double w = Math.sqrt((Math.pow(ratio, 2) + Math.pow(h, 2)) / (1 + ratio));

		// atan2(dx, dy) measures from the positive y axis, less the fixed 45 degree angle. A tip
		// straight below the anchor gives 0 - 45, so the canvas turns by +45.
		float rotateAngle = (float)Math.toDegrees(Math.atan2(pt2x - pt1x, pt2y - pt1y)) - angle;

		// save and the later restore keep this rotation off everything drawn on the canvas
		// afterwards.
		canvas.save();

		// rotate the canvas centered on the origin of the line
		canvas.rotate(-rotateAngle, pt1x, pt1y);

		// calculate the new left, top, right and bottom that will be used to set the drawables bounds
		int left = Math.round(pt1x);
		int top = Math.round(pt1y);
		int right = (int)Math.round(pt1x + w);
		int bottom = (int)Math.round(pt1y + w / ratio);

		// set the bounds of the drawable to the calculated values
		d.setBounds(left, top, right, bottom);

		int color = getFillColor();
		d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		d.draw(canvas);

		canvas.restore();
	}

	@Override public String getShapeName() {
		return "FlatArrowShape";
	}

	private Drawable drawable;

	private float angle = 45;

	private Geometry.Point anchor    = Geometry.b;
	private Geometry.Point tip       = Geometry.b;
	private Geometry.Point target    = Geometry.b;
	private Geometry.Point tipTarget = Geometry.b;
}
