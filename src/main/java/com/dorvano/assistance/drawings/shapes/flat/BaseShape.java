/*
 * Base for flat overlay shapes that keeps a reference rect, against which percent (0-100)
 * coordinates are measured, along with optional fill and stroke colors, a line width, and an
 * optional 3D position plus projection matrix from which a screen position is projected. The
 * color, bounds, position, matrix and emphasis setters return early on an unchanged value, and
 * changes that affect drawing reach notifyChanged, which posts a NotificationDispatcher through
 * the weakly held listener. Subclasses supply the anchor, the target and draw, and drawIfVisible
 * gates the call to draw. The static helpers convert points and rects between absolute and percent
 * form.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.Matrix;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;

import annotations.Annotation;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.roots.BaseApplication;
import shapes.ShapeManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;

public abstract class BaseShape extends Annotation {

	public static final int DEFAULT_LINE_WIDTH = 1;

	/**
	 * Held through a WeakReference so a shape does not keep its listener reachable; notifyChanged
	 * reads it back and posts nothing when that read yields null.
	 */
	private WeakReference<ShapeListener> listener;
	// Reference rect for the percent (0-100) coordinates
	private Geometry.Rect bounds = Geometry.d;
	/**
	 * Null means unset: getFillColor and getStrokeColor then fall back to white and black, while
	 * the raw getters return the null itself.
	 */
	private Integer fillColor, strokeColor;
	// Projected screen position, null unless both the 3D position and the matrix are set
	private Geometry.Point screenPosition;

	/**
	 * 1 normally and 2 after emphasize; every draw method uses it as the thickness of the
	 * stroke-colored halo around the fill.
	 */
	private int lineWidth = DEFAULT_LINE_WIDTH;
	private Geometry.Point3D position3D;
	private float[] projectionMatrix;

	/**
	 * Paints created lazily from this shape's paint factories
	 */
	protected final ParameterizedLazy<Paint, BaseShape> fillPaint = ParameterizedLazy.b(shape -> shape.createTextPaint());
	protected final ParameterizedLazy<Paint, BaseShape> haloPaint = ParameterizedLazy.b(shape -> shape.createOutlinePaint());


	public BaseShape(String logTag) {
		super(logTag);
	}

	public final void drawIfVisible(
			Context context,
			Canvas canvas,
			Geometry.Rect viewport) {
		if (Geometry.Rect.c(this.bounds, viewport) == null) {
			return;
		}
		// An attached shape is drawn only after updateScreenPosition has projected it, which needs
		// both a 3D position and a projection matrix; a detached shape is drawn without either.
		if (isDetached() || this.screenPosition != null) {
			draw(context, canvas);
		}
	}

	// Absolute
	public abstract Geometry.Point getAnchor();

	// Relative (0-100)
	public abstract Geometry.Point getTarget();

	// Convert point to percent
	public final Geometry.Point toPercentPoint(Geometry.Point point) {
		Geometry.Rect rect = this.bounds;
		return toPercent(point, rect);
	}

	public final Geometry.Rect toRelativeRect(Geometry.Rect rect) {
		Geometry.Rect boundsRect = this.bounds;

		Geometry.Point pos = toPercent(rect.getOrigin(), boundsRect);
		Geometry.Size size = rect.getSize();

		Geometry.Point posBoundsRel = boundsRect.getOrigin();
		float left = posBoundsRel.getX();
		float right = size.getWidth() + left;
		float top = posBoundsRel.getY();
		float bottom = size.getHeight() + top;

		Geometry.Point bottomRight = toPercent(
				new Geometry.Point(right, bottom),
				boundsRect);

		Geometry.Size size1 = new Geometry.Size(
				bottomRight.getX(),
				bottomRight.getY());
		return new Geometry.Rect(pos, size1);
	}

	public final Geometry.Point3D getPosition3D() {
		return this.position3D;
	}

	// 3D position that is projected to the screen with the matrix
	public final void setPosition3D(Geometry.Point3D point3D) {
		// An equal point returns early, skipping a redundant projection and redraw; a null point
		// detaches the shape, and the projection step then clears its screen position.
		if (Objects.equals(point3D, this.position3D)) {
			return;
		}
		this.position3D = point3D;
		updateScreenPosition();
	}


	public final void setProjectionMatrix(float[] projectionMatrix) {
		// The array is kept by reference and compared by content, so changing the stored array in
		// place and passing it again returns here; updateScreenPosition must then be called
		// directly.
		if (Arrays.equals(projectionMatrix, this.projectionMatrix)) {
			return;
		}
		this.projectionMatrix = projectionMatrix;
		updateScreenPosition();
	}

	// Switch to the emphasized line width
	public final void emphasize() {
		// Already emphasized, so no redraw is posted.
		if (2 == this.lineWidth) {
			return;
		}
		this.lineWidth = 2;
		this.invalidate();
	}

	// Whether this shape has no 3D position
	public final boolean isDetached() {
		return this.position3D == null;
	}

	public final void setListener(ShapeListener listener) {
		this.listener = Utilities.r(listener);
	}

	public final void invalidate() {
		// Posts a redraw for the whole current bounds rect.
		notifyChanged(this.bounds);
	}

	public final void notifyChanged(Geometry.Rect bounds) {
		// Get listener, if not null
		ShapeListener listener = Utilities.p(this.listener);

		// If listener exists, post to view
		if (listener != null) {
			// The cast requires the listener given to setListener to be a ShapeManager; any other
			// ShapeListener fails here with a ClassCastException.
			ShapeManager shapeManager = (ShapeManager) listener;
			shapeManager.postToView(new NotificationDispatcher(shapeManager, bounds));
		}
	}

	/**
	 * Called when the bounds change; notifies both the old and the new area
	 */
	public void onRectChanged(
			Geometry.Rect newBounds, Geometry.Rect oldBounds) {
		notifyChanged(oldBounds);
		notifyChanged(newBounds);
	}

	public abstract void draw(Context context, Canvas canvas);

	public final Geometry.Rect toAbsoluteRect(Geometry.Rect rect) {
		return fromPercentRect(rect, this.bounds);
	}

	public Paint createTextPaint() {
		return createPaint();
	}

	public Paint createOutlinePaint() {
		return createPaint();
	}


	public final void setFillColor(Integer integer) {
		// Objects.equals accepts null on both sides, so clearing an already unset color posts no
		// redraw.
		if (Objects.equals(this.fillColor, integer)) {
			return;
		}

		this.fillColor = integer;
		invalidate();
	}

	public final Integer getRawFillColor() {
		return this.fillColor;
	}

	public final Integer getRawStrokeColor() {
		return this.strokeColor;
	}

	public final void setStrokeColor(Integer strokeColor) {
		if (Objects.equals(this.strokeColor, strokeColor)) {
			return;
		}
		this.strokeColor = strokeColor;
		invalidate();
	}

	/**
	 * Anti-aliased paint with Paint's default FILL style; createTextPaint and createOutlinePaint
	 * both start from it unless a subclass overrides them.
	 */
	public Paint createPaint() {
		return new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public final void setBounds(Geometry.Rect bounds) {
		Geometry.Rect old = this.bounds;
		// Equal bounds return early; otherwise the new rect is stored before onRectChanged runs,
		// so subclass overrides that recompute their anchor already measure against it.
		if (old.equals(bounds)) {
			return;
		}

		this.bounds = bounds;
		onRectChanged(bounds, old);
	}

	public final void updateScreenPosition() {
		Geometry.Point3D pos = this.position3D;
		float[] matrix = this.projectionMatrix;

		// Must have everything to set screenPosition
		if (pos == null || matrix == null) {
			// Clearing only when a position existed keeps a shape that was never projected from
			// posting redraws.
			if (this.screenPosition != null) {
				this.screenPosition = null;
				invalidate();
			}
			return;
		}

		// Project the 3D position with the matrix
		float[] vec = new float[4];
		// Homogeneous form with w = 1, so the translation column of the matrix is applied.
		float[] fourthPoint = new float[]{pos.a(), pos.b(), pos.c(), 1};

		// android.opengl.Matrix multiplies the column-major 4×4 matrix by the vector, writing the
		// result into vec.
		Matrix.multiplyMV(vec, 0, matrix, 0, fourthPoint, 0);

		// Weight for the perspective divide, e.g. vec (2, 4, z, 2) gives 1 and 2 before they are
		// passed through Utilities.h.
		float w = vec[3];

		// Perspective divide, then convert the result with the app context
		Context context = BaseApplication.getAppContext();
		float x = Utilities.h(context, vec[0] / w);
		float y = Utilities.h(context, vec[1] / w);
		// Schedule invalidate if position has changed

		Geometry.Point rel = new Geometry.Point(x, y);
		if (!rel.equals(this.screenPosition)) {
			this.screenPosition = rel;
			invalidate();
		}
	}

	public final Geometry.Size getSize() {
		if (this.position3D == null) {
			return Geometry.c;
		}

		// For an attached shape the size is the offset from the anchor to the projected screen
		// position, so bottomRight(getAnchor(), getSize()), as the draw methods use it, lands on
		// the screen position itself; e.g. anchor (10, 10) and screen position (40, 25) give size
		// (30, 15).
		Geometry.Point pos = getAnchor(), tp = this.screenPosition;

		if (tp == null) {
			tp = Geometry.b;
		}

		float width = tp.getX() - pos.getX();
		float height = tp.getY() - pos.getY();

		return new Geometry.Size(width, height);
	}

	public final int getLineWidth() {
		return this.lineWidth;
	}

	public Integer getFillColor() {
		return this.fillColor == null ? Color.WHITE : this.fillColor;
	}

	public Integer getStrokeColor() {
		return this.strokeColor == null ? Color.BLACK : this.strokeColor;
	}

	public final Geometry.Point toAbsolute(Geometry.Point posRel) {
		return fromPercent(posRel, this.bounds);
	}


	// From another's absolute to percent (0-100) of the given bounds
	public static Geometry.Point toPercent(
			Geometry.Point posAbs,
			Geometry.Rect boundsAbs) {
		Geometry.Point pos = boundsAbs.getOrigin();
		Geometry.Size size = boundsAbs.getSize();

		float width = size.getWidth();
		float height = size.getHeight();

		// Example: bounds origin (10, 20), size (200, 100) and point (60, 70) give deltas (50, 50)
		// and percents (25, 50).
		float deltaX = posAbs.getX() - pos.getX();
		float deltaY = posAbs.getY() - pos.getY();

		float percentX = 0, percentY = 0;

		// A zero width or height leaves that axis at 0 instead of dividing by zero; points outside
		// the bounds give values below 0 or above 100.
		if (Float.compare(width, 0) != 0) {
			percentX = deltaX * 100 / width;
		}

		if (Float.compare(height, 0) != 0) {
			percentY = deltaY * 100 / height;
		}

		return new Geometry.Point(percentX, percentY);
	}

	// From another's percentage bounds (0-100) to absolute representation
	public static Geometry.Point fromPercent(
			Geometry.Point posRel,
			Geometry.Rect boundsAbs) {
		Geometry.Point pos = boundsAbs.getOrigin();
		Geometry.Size size = boundsAbs.getSize();

		float width = size.getWidth();
		float height = size.getHeight();

		// Inverse of toPercent: with the same bounds, (25, 50) gives deltas (50, 50) and the
		// absolute point (60, 70); an axis of zero size stays at the bounds origin.
		float deltaX = 0, deltaY = 0;
		if (Float.compare(width, 0) != 0) {
			deltaX = width * (posRel.getX() / 100.0f);
		}

		if (Float.compare(height, 0) != 0) {
			deltaY = height * (posRel.getY() / 100.0f);
		}

		float absX = pos.getX() + deltaX;
		float absY = pos.getY() + deltaY;

		return new Geometry.Point(absX, absY);
	}

	// From another's percentage rect to absolute representation
	public static Geometry.Rect fromPercentRect(
			Geometry.Rect boundsRel,
			Geometry.Rect boundsAbs) {
		Geometry.Point pos = fromPercent(boundsRel.getOrigin(), boundsAbs);

		Geometry.Size size = boundsRel.getSize();

		// The size is mapped as if it were a point and the bounds origin is subtracted again, so
		// width becomes size percent × bounds width / 100; e.g. percent rect origin (25, 50) and
		// size (50, 20) in bounds origin (10, 20), size (200, 100) give origin (60, 70) and size
		// (100, 20).
		Geometry.Point sizePoint = new Geometry.Point(size.getWidth(), size.getHeight());
		Geometry.Point posNew = fromPercent(sizePoint, boundsAbs);

		Geometry.Point point = boundsAbs.getOrigin();

		float width = posNew.getX() - point.getX();
		float height = posNew.getY() - point.getY();

		Geometry.Size size1 = new Geometry.Size(width, height);

		return new Geometry.Rect(pos, size1);
	}

	/**
	 * Adds the size to the point, its width to x and its height to y, as toPercent does.
	 */
	public static Geometry.Point bottomRight(Geometry.Point point, Geometry.Size size) {
		// The draw methods call it with getSize to move from the anchor or rect origin to the
		// position that is actually drawn.
		float a = point.getX();
		float x = size.getWidth() + a;
		float b = point.getY();
		float y = size.getHeight() + b;
		return new Geometry.Point(x, y);
	}
}
