/*
 * Draws a text label centred on the shape's screen point, inside a padded box. draw measures the
 * text at its scaled size, centres it on the point, and grows the measured rect by the padding. It
 * then strokes that rect with the halo paint, fills it with the border color and draws the text
 * last. Like the other flat shapes it keeps an absolute anchor and a percent target in step, and
 * it recomputes the anchor when the bounds change.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Objects;

public final class TextShape extends BaseShape {

	public static final int DEFAULT_TEXT_SIZE = 16;

	/**
	 * Built from createPaint with no style change, so it keeps Paint's default FILL style and the
	 * box is drawn solid in the border color, black when borderColor is null.
	 */
	private final ParameterizedLazy<Paint, TextShape> borderPaint = ParameterizedLazy.b(shape -> shape.createPaint());

	private Geometry.Point target = Geometry.b, anchor = Geometry.b;
	private Typeface typeface;
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * Unscaled space added on each side of the measured text before the box is drawn.
	 */
	private Geometry.EdgeInsets padding = new Geometry.EdgeInsets(5, 5, 5, 5);
	private Integer borderColor;
	private String text = "";

	public TextShape(String logTag) {
		super(logTag);
	}

	@Override
	public String getLogTagPrefix() {
		return "FlatTextShape";
	}

	@Override
	public Paint createTextPaint() {
		Paint paint = createPaint();
		paint.setTextAlign(Paint.Align.LEFT);
		return paint;
	}

	@Override
	public Paint createOutlinePaint() {
		Paint paint = createPaint();
		// STROKE style makes the halo an outline around the box rather than a filled rect.
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}

	public String getText() {
		return this.text;
	}

	@Override
	public void onRectChanged(
			Geometry.Rect newBounds,
			Geometry.Rect oldBounds) {
		super.onRectChanged(newBounds, oldBounds);
		// Recomputes the anchor against the new bounds after super has notified both areas.
		refreshAnchor();
	}

	@Override
	public Geometry.Point getAnchor() {
		return anchor;
	}

	@Override
	public Geometry.Point getTarget() {
		return target;
	}

	@Override
	public void draw(
			Context context,
			Canvas canvas) {
		String str = this.text;
		// TextUtils.isEmpty also covers null, so missing or empty text draws nothing, not even the
		// box.
		if (TextUtils.isEmpty(str)) {
			return;
		}

		Paint paint = fillPaint.a(this);
		paint.setColor(getFillColor());

		float textSize = this.textSize;
		Resources res = context.getResources();
		Objects.requireNonNull(res);
		DisplayMetrics metrics = res.getDisplayMetrics();
		Objects.requireNonNull(metrics);
		// scaledDensity turns the size from sp into pixels, e.g. 16 at a scaledDensity of 2 gives
		// 32.
		textSize *= metrics.scaledDensity;

		paint.setTextSize(textSize);
		paint.setTypeface(this.typeface);

		Rect bounds = new Rect();
		// The measured rect is relative to a baseline at (0, 0), so top is negative and bottom is
		// the descent below the baseline.
		paint.getTextBounds(str, 0, str.length(), bounds);

		Geometry.Point pos = bottomRight(this.anchor, getSize());

		float x = Utilities.g(context, pos.getX());
		float y = Utilities.g(context, pos.getY());

		// Shifts x and the baseline y so the text's measured centre lands on the point; e.g.
		// bounds left 1, top -12, right 41, bottom 3 at point (100, 50) give x 79 and y 54.5.
		x = x - bounds.width() / 2f - bounds.left;
		y = bounds.height() / 2f + y - bounds.bottom;

		// Moves the measured rect to where the text is drawn; in the example y rounds to 55,
		// giving left 80, right 120, top 43 and bottom 58.
		bounds.offset(Math.round(x), Math.round(y));

		Geometry.EdgeInsets padding = this.padding;
		bounds.bottom += Math.round(Utilities.g(context, padding.getBottom()));
		bounds.left -= Math.round(Utilities.g(context, padding.getLeft()));
		bounds.right += Math.round(Utilities.g(context, padding.getRight()));
		bounds.top -= Math.round(Utilities.g(context, padding.getTop()));

		float lw = Utilities.g(context, getLineWidth());

		paint = this.haloPaint.a(this);
		paint.setColor(getStrokeColor());
		// The stroke is centred on the box edge, so half of it falls outside, and the solid border
		// fill drawn next covers the inner half.
		paint.setStrokeWidth(lw * 2);
		canvas.drawRect(bounds, paint);

		paint = this.borderPaint.a(this);
		Integer color = this.borderColor;
		paint.setColor(color == null ? Color.BLACK : color);
		canvas.drawRect(bounds, paint);

		// Drawn last so the filled box does not hide the text.
		canvas.drawText(str, x, y, fillPaint.a(this));
	}

	public void setAnchor(
			Geometry.Point anchor,
			boolean updateTarget) {
		if (this.anchor.equals(anchor)) {
			return;
		}

		this.anchor = anchor;

		if (updateTarget) {
			// updateAnchor is false so this does not recurse through refreshAnchor.
			setTarget(toPercentPoint(anchor), false);
		}

		invalidate();
	}

	public void setTarget(
			Geometry.Point target,
			boolean updateAnchor) {
		// A target change alone posts no redraw; only an anchor changed by refreshAnchor does.
		if (!this.target.equals(target)) {
			this.target = target;

			if (updateAnchor) {
				refreshAnchor();
			}
		}
	}

	public void setText(String text) {
		// Objects.equals accepts null; a changed text redraws the current bounds.
		if (Objects.equals(this.text, text)) {
			return;
		}
		this.text = text;
		invalidate();
	}

	public void refreshAnchor() {
		// Converts the percent target to absolute against the current bounds and stores it without
		// touching the target.
		setAnchor(toAbsolute(this.target), false);
	}
}
