/*
 * Feeds pinch gestures from a ScaleGestureDetector into a TouchImageView. While a pinch lasts, the
 * view is in ZOOM state and each scale step is applied at the gesture focus. When the pinch ends,
 * the state returns to NONE. If the pinch left the zoom outside the view's min or max limit, a
 * ZoomAnimation is posted that brings it back to the nearest limit around the view centre.
 */
package com.dorvano.client.layout;

import android.view.ScaleGestureDetector;

public final class TouchImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final TouchImageView imageView;

	public TouchImageScaleListener(final TouchImageView imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public boolean onScale(final ScaleGestureDetector detector)
	{

		final double scaleFactor = detector.getScaleFactor();
		final float focusX = detector.getFocusX();
		final float focusY = detector.getFocusY();

		// Each callback applies only the relative change since the previous step, such as 1.05 for
		// a slight spread, around the midpoint between the fingers.
		imageView.scaleAt(scaleFactor, focusX, focusY, true);

		return true;
	}

	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector)
	{
		// While ZOOM is set, TouchImageTouchListener skips its drag handling, so two fingers do
		// not also pan the image.
		TouchImageView.setState(imageView, TouchImageState.ZOOM);
		return true;
	}

	@Override
	public void onScaleEnd(final ScaleGestureDetector scaleDetector)
	{
		super.onScaleEnd(scaleDetector);
		TouchImageView.setState(imageView, TouchImageState.NONE);
		var animateToZoomBoundary = false;
		var targetZoom = TouchImageView.getCurrentZoom(imageView);

		// For example, with max 3 a pinch ending at 3.4 animates back to 3. A zoom within the
		// limits posts nothing.
		if (TouchImageView.getCurrentZoom(imageView) > TouchImageView.getMaxZoom(imageView))
		{
			targetZoom = TouchImageView.getMaxZoom(imageView);
			animateToZoomBoundary = true;
		}
		else if (TouchImageView.getCurrentZoom(imageView) < TouchImageView.getMinZoom(imageView))
		{
			targetZoom = TouchImageView.getMinZoom(imageView);
			animateToZoomBoundary = true;
		}

		if (animateToZoomBoundary)
		{
			// The correction animates about the view centre rather than the last pinch focus.
			final ZoomAnimation zoomAnimation = new ZoomAnimation(imageView, targetZoom, TouchImageView.getViewWidth(imageView) / 2, TouchImageView.getViewHeight(imageView) / 2, true);
			imageView.postOnAnimation(zoomAnimation);
		}
	}
}
