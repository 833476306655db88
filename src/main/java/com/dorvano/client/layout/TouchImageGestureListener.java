/*
 * Turns gesture-detector callbacks into zoom, fling and click actions on a TouchImageView. It
 * reads and writes the view's state, zoom limits, fling animation and optional double-tap listener
 * through static accessors on TouchImageView, and posts ZoomAnimation or FlingAnimation runnables
 * on the view's animation timestep. A double tap toggles between the zoom limits only when the
 * view is idle. A fling first stops any running fling before starting its own. Single taps and
 * long presses go to the double-tap listener or to the view's own click handling.
 */
package com.dorvano.client.layout;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TouchImageGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final TouchImageView imageView;
	
	public TouchImageGestureListener(final TouchImageView imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent motionEvent)
	{
		boolean consumed = false;
		// The user's double-tap listener runs first, and its result is kept unless the view itself
		// then zooms.
		if (TouchImageView.getDoubleTapListener(imageView) != null)
			consumed = TouchImageView.getDoubleTapListener(imageView).onDoubleTap(motionEvent);

		// TouchImageTouchListener feeds the gesture detector before its own ACTION_DOWN handling
		// sets DRAG, so on the second tap's down the state can still be NONE here.
		if (TouchImageView.getState(imageView) == TouchImageState.NONE)
		{
			// Only an exact match with min zoom goes to max; any other zoom goes back to min. For
			// example, with min 1 and max 3, a current zoom of 1.5 animates to 1.
			final float targetZoom = (TouchImageView.getCurrentZoom(imageView) == TouchImageView.getMinZoom(imageView)) ? TouchImageView.getMaxZoom(imageView) : TouchImageView.getMinZoom(imageView);
			// The animation is focused on the tapped point, so that point stays under the finger
			// while zooming.
			final ZoomAnimation zoomAnimation = new ZoomAnimation(imageView, targetZoom, motionEvent.getX(), motionEvent.getY(), false);
			imageView.postOnAnimation(zoomAnimation);
			consumed = true;
		}
		
		return consumed;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent motionEvent)
	{
		return (TouchImageView.getDoubleTapListener(imageView) != null
				&& TouchImageView.getDoubleTapListener(imageView).onDoubleTapEvent(motionEvent));
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
						   final float velocityX, final float velocityY)
	{
		// If a previous fling is still active, it should be cancelled so that two flings
		// are not run simultaenously.
		if (TouchImageView.getFlingAnimation(imageView) != null)
		{
			final FlingAnimation flingAnimation = TouchImageView.getFlingAnimation(imageView);
			// The old fling is stopped by resetting its view to NONE and forcing its scroller to
			// finish, so its next animation step can end.
			if (flingAnimation.scrollerWrapper != null)
			{
				TouchImageView.setState(flingAnimation.imageView, TouchImageState.NONE);
				flingAnimation.scrollerWrapper.scroller.forceFinished(true);
			}
		}

		// Velocities are truncated to whole pixels per second before the new fling is stored on
		// the view and posted.
		TouchImageView.setFlingAnimation(imageView, new FlingAnimation(imageView, (int)velocityX, (int)velocityY));
		imageView.postOnAnimation(TouchImageView.getFlingAnimation(imageView));

		// The fling is already started, but the result comes from the base class, which returns
		// false by default.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(final MotionEvent e)
	{
		imageView.performLongClick();
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent motionEvent)
	{
		// A registered double-tap listener takes over confirmed single taps completely; without
		// one, the tap becomes a normal view click.
		return (TouchImageView.getDoubleTapListener(imageView) != null ?
				TouchImageView.getDoubleTapListener(imageView).onSingleTapConfirmed(motionEvent)
				: imageView.performClick());
	}
}
