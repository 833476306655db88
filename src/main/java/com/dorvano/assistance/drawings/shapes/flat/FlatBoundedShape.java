package com.dorvano.assistance.drawings.shapes.flat;

import com.syvonia.jfkit.data.Geometry;

/**
 * Shape placed by a rect. anchorBounds is absolute and targetBounds is relative; they are
 * converted with toAbsoluteRect and toRelativeRect.
 */
public abstract class FlatBoundedShape extends BaseShape {
	@Override public final Geometry.Point getAnchor() {
		return anchorBounds.b();
	}

	@Override public final Geometry.Point getTarget() {
		return targetBounds.b();
	}

	public final Geometry.Rect getAnchorBounds() {
		return anchorBounds;
	}

	public final BarcodeScannerCallback getDrawMode() {
		return style;
	}

	/** The rect the shape draws: the absolute one. */
	public final Geometry.Rect getRect() {
		return anchorBounds;
	}

	/** The relative rect, in percent of the board, as the protocol carries it. */
	public final Geometry.Rect getTargetBounds() {
		return targetBounds;
	}

	public final int getCornerRadius() {
		return cornerRadius;
	}

	public final int getStrokeWidth() {
		return strokeWidth;
	}

	public final void setAnchorBounds(Geometry.Rect anchorBounds, boolean updateTarget) {
		if (!this.anchorBounds.equals(anchorBounds)) {
			this.anchorBounds = anchorBounds;
			if (updateTarget) {
				// False stops setRect from converting straight back. The equality check
				// ends the cycle.
				setRect(toRelativeRect(anchorBounds), false);
			}
			invalidate();
		}
	}

	/**
	 * Stores only the relative rect. A redraw comes from setAnchorBounds, and only when
	 * updateAnchor is true.
	 */
	public final void setRect(Geometry.Rect targetBounds, boolean updateAnchor) {
		if (!this.targetBounds.equals(targetBounds)) {
			this.targetBounds = targetBounds;
			if (updateAnchor) {
				refreshAnchorBounds();
			}
		}
	}

	public final void setBounds(Geometry.Rect bounds, boolean updateTarget) {
		setAnchorBounds(bounds, updateTarget);
	}

	public final void refreshAnchorBounds() {
		setAnchorBounds(toAbsoluteRect(targetBounds), false);
	}

	public FlatBoundedShape(String id) {
		super(id);
	}

	/**
	 * After the rect changes, absolute bounds are recomputed from the relative target.
	 */
	@Override public final void onRectChanged(Geometry.Rect newValue, Geometry.Rect oldValue) {
		super.onRectChanged(newValue, oldValue);
		refreshAnchorBounds();
	}

	private Geometry.Rect anchorBounds = Geometry.d;
	private Geometry.Rect targetBounds = Geometry.d;
	private BarcodeScannerCallback style      = BarcodeScannerCallback.STROKED;
	private int                   cornerRadius = 4;
	private int                   strokeWidth  = 4;
}
