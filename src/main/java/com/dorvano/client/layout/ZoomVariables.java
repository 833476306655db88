/*
 * Immutable value holder that fixes a zoom scale, a focus point and an ImageView scale type at
 * construction.
 */
package com.dorvano.client.layout;

import android.widget.ImageView;

/**
 * Holds a zoom scale, focus point and scale type.
 */
public final class ZoomVariables
{
	public final float scale;
	public final float focusX;
	public final float focusY;
	public final ImageView.ScaleType scaleType;

	public ZoomVariables(final float scale, final float focusX, final float focusY, final ImageView.ScaleType scaleType)
	{
		this.scale = scale;
		this.focusX = focusX;
		this.focusY = focusY;
		this.scaleType = scaleType;
	}
}
