/*
 * Draws an oval inside the rect from getRect, moved by the offset getSize returns, in one of two
 * modes. STROKED paints the outline twice, first wide in the stroke color and then narrower in the
 * fill color. FILLED paints a larger solid oval in the stroke color and the normal one in the fill
 * color over it. Each branch sets the style and color it needs rather than relying on earlier
 * values.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

public final class OvalShape extends FlatBoundedShape {

	public OvalShape(String logTag) {
		super(logTag);
	}

	@Override
	public String getLogTagPrefix() {
		return "FlatOvalShape";
	}

	@Override
	public void draw(
			Context context,
			Canvas canvas) {
		Geometry.Rect boundsRel = this.getRect();
		// Despite its name this is the shifted top-left corner: the rect origin plus the offset
		// from getSize, while the rect keeps its given size.
		Geometry.Point bottomRight = bottomRight(
				boundsRel.getOrigin(),
				getSize());

		// Rect set to absolute space
		Geometry.Rect boundsAbs = new Geometry.Rect(bottomRight, boundsRel.getSize());

		Geometry.Point pos = boundsAbs.getOrigin();
		Geometry.Size size = boundsAbs.getSize();

		float oLeft = pos.getX(), oTop = pos.getY();
		// The size's width and height count the same way as in BaseShape.toPercent.
		float oRight = size.getWidth() + oLeft;
		float oBottom = size.getHeight() + oTop;

		// Scale the coordinates to canvas units
		float left = Utilities.g(context, oLeft);
		float top = Utilities.g(context, oTop);
		float right = Utilities.g(context, oRight);
		float bottom = Utilities.g(context, oBottom);

		float halo = Utilities.g(context, getLineWidth());

		switch (getDrawMode()) {
			case STROKED: {
				float strWidth = Utilities.g(context, getStrokeWidth());
				RectF rect = new RectF(left, top, right, bottom);

				Paint paint = this.haloPaint.a(this);
				paint.setColor(getStrokeColor());
				// The stroke grows by halo on each side, so the fill outline drawn next on the
				// same rect leaves a stroke-colored border of width halo.
				paint.setStrokeWidth(halo * 2 + strWidth);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawOval(rect, paint);

				paint = this.fillPaint.a(this);
				paint.setColor(getFillColor());
				paint.setStrokeWidth(strWidth);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawOval(rect, paint);
				break;
			}
			case FILLED: {
				// Expanding by halo on every side leaves a stroke-colored rim of that width once
				// the fill oval is drawn inside it.
				RectF rect = new RectF(left - halo, top - halo, right + halo, halo + bottom);

				Paint paint = this.haloPaint.a(this);
				paint.setColor(getStrokeColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawOval(rect, paint);

				// The same RectF is reset to the unexpanded edges for the fill.
				rect.set(left, top, right, bottom);
				paint = this.fillPaint.a(this);
				paint.setColor(getFillColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawOval(rect, paint);
				break;
			}
		}
	}
}
