/*
 * Handles raw touch events for a TouchImageView. Each event is first fed to the view's scale and
 * gesture detectors, then single-finger drags pan the view's shared draw matrix. Dragging runs
 * only in NONE, DRAG or FLING state, so during ZOOM or ANIMATE_ZOOM the matrix is left to the
 * other listeners and animations. After every event the draw matrix is applied to the view, the
 * event is passed on to any user touch listener, and it is reported as consumed.
 */
package com.dorvano.client.layout;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public final class TouchImageTouchListener implements View.OnTouchListener
{
	final TouchImageView imageView;

	/**
	 * Last pointer position seen; each move's delta is measured from it.
	 */
	private final PointF lastTouch;

	public TouchImageTouchListener(final TouchImageView imageView)
	{
		this.imageView = imageView;
		this.lastTouch = new PointF();
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent)
	{

		// The detectors run before the drag logic so that onScaleBegin, onDoubleTap or onFling can
		// react to this same event first.
		TouchImageView.getScaleDetector(imageView).onTouchEvent(motionEvent);
		TouchImageView.getGestureDetector(imageView).onTouchEvent(motionEvent);

		final PointF currentPoint = new PointF(motionEvent.getX(), motionEvent.getY());
		if (TouchImageView.getState(imageView) == TouchImageState.NONE
				|| TouchImageView.getState(imageView) == TouchImageState.DRAG
				|| TouchImageView.getState(imageView) == TouchImageState.FLING)
		{
			switch (motionEvent.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					lastTouch.set(currentPoint);

					// If a previous fling is still active, it should be cancelled so that two flings
					// are not run simultaenously.
					if (TouchImageView.getFlingAnimation(imageView) != null)
					{
						// This is the same fling cancellation as in TouchImageGestureListener: a
						// new finger down stops a running fling before dragging starts.
						final FlingAnimation flingAnimation = TouchImageView.getFlingAnimation(imageView);
						if (flingAnimation.scrollerWrapper != null)
						{
							TouchImageView.setState(flingAnimation.imageView, TouchImageState.NONE);
							flingAnimation.scrollerWrapper.scroller.forceFinished(true);
						}
					}

					TouchImageView.setState(imageView, TouchImageState.DRAG);
					break;
				case MotionEvent.ACTION_MOVE:
					if (TouchImageView.getState(imageView) == TouchImageState.DRAG)
					{
						final float deltaX = currentPoint.x - lastTouch.x;
						final float deltaY = currentPoint.y - lastTouch.y;
						final float width = TouchImageView.getViewWidth(imageView);
						// An axis on which the content fits inside the view is not panned. For
						// example, content 800 wide in a view 1080 wide gives 0 horizontal
						// movement while vertical movement still follows the finger.
						final float fitHorizontal = (TouchImageView.getContentWidth(imageView) <= width) ? 0 : deltaX;
						final float height = TouchImageView.getViewHeight(imageView);
						final float fitVertical = (TouchImageView.getContentHeight(imageView) <= height) ? 0 : deltaY;
						TouchImageView.getDrawMatrix(imageView).postTranslate(fitHorizontal, fitVertical);
						imageView.fixTranslation();
						// Updating the anchor makes the next move incremental; without it, deltas
						// would add up from the initial down point.
						lastTouch.set(currentPoint.x, currentPoint.y);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Once the state is back to NONE, later move events are ignored until a new
					// down sets DRAG again.
					TouchImageView.setState(imageView, TouchImageState.NONE);
					break;
			}
		}

		imageView.setImageMatrix(TouchImageView.getDrawMatrix(imageView));

		// Forward the event to the user's touch listener, if any
		if (TouchImageView.getUserTouchListener(imageView) != null)
		{
			TouchImageView.getUserTouchListener(imageView).onTouch(view, motionEvent);
		}

		// Always consuming the event keeps the view receiving the rest of the gesture, which
		// Android only delivers when the down event is consumed.
		return true;
	}
}
