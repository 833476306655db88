/*
 * Draws a rectangle from getRect, moved by the offset getSize returns, either solid or as an
 * outline. FILLED draws a stroke-colored rect grown by the line width on every side, then the
 * fill-colored rect over it. STROKED strokes the same rect twice, wide in the stroke color and
 * then narrower in the fill color, leaving a border as wide as the line width on each side.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

public final class RectShape2 extends FlatBoundedShape {

	public RectShape2(String logTag) {
		super(logTag);
	}

	@Override
	public String getLogTagPrefix() {
		return "FlatRectShape";
	}

	@Override
	public void draw(
			Context context,
			Canvas canvas) {
		Geometry.Rect boundsRel = getRect();
		// This yields the shifted top-left corner rather than a bottom-right one; the rect keeps
		// its own size.
		Geometry.Point bottomRight = bottomRight(boundsRel.getOrigin(), getSize());

		// Rect set to absolute space
		Geometry.Rect boundsAbs = new Geometry.Rect(bottomRight, boundsRel.getSize());

		Geometry.Point pos = boundsAbs.getOrigin();
		Geometry.Size size = boundsAbs.getSize();

		float oLeft = pos.getX(), oTop = pos.getY();
		float oRight = size.getWidth() + oLeft;
		float oBottom = size.getHeight() + oTop;

		// Scale the coordinates to canvas units
		float left = Utilities.g(context, oLeft);
		float top = Utilities.g(context, oTop);
		float right = Utilities.g(context, oRight);
		float bottom = Utilities.g(context, oBottom);

		float halo = Utilities.g(context, getLineWidth());

		switch (getDrawMode()) {
			case FILLED: {
				Paint paint = this.haloPaint.a(this);
				paint.setColor(getStrokeColor());
				paint.setStyle(Paint.Style.FILL);
				// Growing by halo on all four sides leaves a stroke-colored rim of that width once
				// the fill rect covers the middle.
				canvas.drawRect(left - halo, top - halo, right + halo, bottom + halo, paint);

				paint = this.fillPaint.a(this);
				paint.setColor(getFillColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(left, top, right, bottom, paint);
				break;
			}
			case STROKED: {
				float strWidth = Utilities.g(context, getStrokeWidth());

				Paint paint = haloPaint.a(this);
				paint.setColor(getStrokeColor());
				// halo is added on each side of the fill stroke, so the narrower fill outline
				// drawn next leaves a stroke-colored border on both edges.
				paint.setStrokeWidth(halo * 2 + strWidth);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(left, top, right, bottom, paint);

				paint = fillPaint.a(this);
				paint.setColor(getFillColor());
				paint.setStrokeWidth(strWidth);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(left, top, right, bottom, paint);
				break;
			}
		}
	}
}
