/*
 * Turns GestureDetector callbacks into event blocks for the receiver given at construction. A
 * double tap becomes TapEvent kind 0, a confirmed single tap becomes kind 1, and each scroll step
 * becomes a ScrollEvent. Flings, long presses, show-press and the raw single-tap-up and double-tap
 * events are left unhandled.
 */
package app.device;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class GestureObserver extends BaseObserver implements
        GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener
{
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return this.w(new TapEvent(event, 0), true);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true marks the down as consumed, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return this.w(new ScrollEvent(event1, event2, distanceX, distanceY), false);
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return this.w(new TapEvent(event, 1), true);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    public GestureObserver(Object receiver) {
        super(receiver);
    }
}
