/*
 * A polyline shape that keeps two parallel point lists: anchorPoints in absolute coordinates and
 * targetPoints after toPercentPoint, with toAbsolute mapping back. Both setters store an
 * unmodifiable copy and can sync the other list, passing false on the inner call to stop
 * recursion. onRectChanged rebuilds the anchors from the targets. draw strokes the anchors as one
 * path, first as a wider halo in the stroke color, then in the fill color.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FlatLine extends BaseShape {
	@Override public Geometry.Point getAnchor() {
		// A null result is replaced by Geometry.b.
		Geometry.Point point = (Geometry.Point) Utilities.e(anchorPoints);
		if (point == null) {
			return Geometry.b;
		}
		return point;
	}

	@Override public Geometry.Point getTarget() {
		Geometry.Point point = (Geometry.Point) Utilities.e(targetPoints);
		if (point == null) {
			return Geometry.b;
		}
		return point;
	}

	public final List getAnchorPoints() {
		return anchorPoints;
	}

	public final void setAnchorPoints(List points, boolean updateTargetPoints) {
		List copy;
		// Null elements throw NullPointerException from requireNonNull before any field changes,
		// and empty input maps to the shared empty list.
		if (points.isEmpty()) {
			copy = Collections.EMPTY_LIST;
		} else {
			ArrayList list = new ArrayList(points.size());

			for (Object e : points) {
				Objects.requireNonNull(e);
				list.add(e);
			}

			copy = Collections.unmodifiableList(list);
		}

		// List equality is element by element, so re-setting equal points skips the target update
		// and the invalidate.
		if (!anchorPoints.equals(copy)) {
			anchorPoints = copy;
			if (updateTargetPoints) {
				ArrayList relative = new ArrayList(copy.size());

				for (Geometry.Point point : (List<Geometry.Point>) copy) {
					relative.add(toPercentPoint(point));
				}

				// false stops setTargetPoints from calling refreshAnchors and looping back here.
				setTargetPoints(relative, false);
			}

			invalidate();
		}
	}

	public final List getTargetPoints() {
		return targetPoints;
	}

	public final void setTargetPoints(List points, boolean updateAnchorPoints) {
		List copy;
		if (points.isEmpty()) {
			copy = Collections.EMPTY_LIST;
		} else {
			ArrayList list = new ArrayList(points.size());

			for (Object e : points) {
				Objects.requireNonNull(e);
				list.add(e);
			}

			copy = Collections.unmodifiableList(list);
		}

		// No invalidate here. A redraw happens only through setAnchorPoints, when refreshAnchors
		// changes the anchors.
		if (!targetPoints.equals(copy)) {
			targetPoints = copy;
			if (updateAnchorPoints) {
				this.refreshAnchors();
			}
		}
	}

	public final void refreshAnchors() {
		List targets = this.targetPoints;
		ArrayList absolute = new ArrayList(targets.size());

		for (Object element : targets) {
			Geometry.Point p = (Geometry.Point) element;
			absolute.add(toAbsolute(p));
		}

		// false keeps the targets as they are instead of re-deriving them from the converted
		// anchors.
		setAnchorPoints(absolute, false);
	}

	public FlatLine(String id) {
		super(id);
	}

	@Override public void onRectChanged(Geometry.Rect newValue, Geometry.Rect oldValue) {
		super.onRectChanged(newValue, oldValue);
		refreshAnchors();
	}

	@Override public String getShapeName() {
		return "FlatLineShape";
	}

	@Override public void draw(Context context, Canvas canvas) {
		List<Geometry.Point> points = anchorPoints;
		int count = points.size();

		// Nothing to draw with fewer than two points
		if (count < 2) {
			return;
		}

		// The view area, width and height
		Geometry.Size areaSize = getSize();

		// create a path which we "draw"
		Path shape = new Path();

		Geometry.Point first = bottomRight(points.get(0), areaSize);
		shape.moveTo(Utilities.g(context, first.getX()), Utilities.g(context, first.getY()));

		// Now we can draw the rest of the shape
		for (int pos = 1; pos < count; ++pos) {
			Geometry.Point p = bottomRight(points.get(pos), areaSize);

			shape.lineTo(Utilities.g(context, p.getX()), Utilities.g(context, p.getY()));
		}

		float strokeWidth = (float)Utilities.g(context, this.strokeWidth);
		float lineWidth = (float)Utilities.g(context, getLineWidth());
		Paint halo = (Paint) haloPaint.a(this);
		halo.setColor(getStrokeColor());
		// The halo extends lineWidth beyond each edge of the line: for converted widths 4 and 2,
		// the halo is 8 wide around a line of 4. It is drawn first so the line covers its center.
		halo.setStrokeWidth(strokeWidth + (2 * lineWidth));
		canvas.drawPath(shape, halo);
		Paint paint = (Paint) fillPaint.a(this);
		paint.setColor(getFillColor());
		paint.setStrokeWidth(strokeWidth);
		canvas.drawPath(shape, paint);
	}

	@Override public Paint createPaint() {
		Paint p = super.createPaint();
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		// Stroke style with round caps and joins, so the path renders as rounded line ends and
		// corners rather than a filled area.
		p.setStyle(Paint.Style.STROKE);
		return p;
	}

	private int strokeWidth = 4;
	private List<Geometry.Point> anchorPoints = Collections.EMPTY_LIST;
	private List<Geometry.Point> targetPoints = Collections.EMPTY_LIST;
}
