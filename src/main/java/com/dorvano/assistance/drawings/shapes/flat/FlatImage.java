package com.dorvano.assistance.drawings.shapes.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

/**
 * Image or symbol placed by a rect: the drawable is drawn over the shape's absolute bounds (SelsaNoTool.rectForCorner
 * has already centred them on the anchor), and tinted with the fill color when it is recolorable.
 */
public final class FlatImage extends FlatBoundedShape {

	/** The tool command that began the image (its drawable resource, or a digit), sent to the peer as the image's type. */
	public int resourceId;
	/** The image's id on the renderer for 3D drawings. */
	public int imageId;
	public boolean highlighted;
	public boolean iconMode;
	public boolean symbol;

	private Drawable image;
	private boolean recolorable;
	private boolean centered;

	public FlatImage(String id) {
		super(id);
	}

	@Override public String getShapeName() {
		return "FlatImageShape";
	}

	public final Drawable getDrawable() {
		return image;
	}

	public final void setDrawable(Drawable drawable) {
		setImage(drawable);
	}

	/** The image as given: a plain drawable, or a numbered label. */
	public final Object getImageSource() {
		return image;
	}

	public final void setImage(Drawable drawable) {
		if (image != drawable) {
			image = drawable;
			invalidate();
		}
	}

	public final void setRecolorable(boolean recolorable) {
		if (this.recolorable != recolorable) {
			this.recolorable = recolorable;
			invalidate();
		}
	}

	public final void setCentered(boolean centered) {
		this.centered = centered;
	}

	public final Geometry.Rect getBounds() {
		return getAnchorBounds();
	}

	public final Geometry.Rect getFrame() {
		return getAnchorBounds();
	}

	@Override public void draw(Context context, Canvas canvas) {
		Drawable drawable = image;
		if (drawable == null) {
			return;
		}
		Geometry.Rect area = getAnchorBounds();
		Geometry.Point origin = area.getOrigin();
		Geometry.Size size = area.getSize();
		float left = origin.getX(), top = origin.getY();
		int l = Math.round(Utilities.g(context, left));
		int t = Math.round(Utilities.g(context, top));
		int r = Math.round(Utilities.g(context, left + size.getWidth()));
		int b = Math.round(Utilities.g(context, top + size.getHeight()));
		Drawable copy = drawable.mutate();
		copy.setBounds(l, t, r, b);
		if (recolorable) {
			copy.setColorFilter(getFillColor(), PorterDuff.Mode.SRC_IN);
		} else {
			copy.clearColorFilter();
		}
		copy.setAlpha(highlighted ? 255 : 224);
		copy.draw(canvas);
	}
}
