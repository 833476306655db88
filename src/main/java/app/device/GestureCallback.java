package app.device;

import android.view.MotionEvent;

public interface GestureCallback {

    void onScale(float xPixels);

    void onSingleTap(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    /**
     * An event sent when scrolling starts.
     * @param event The event at which the scroll started.
     */
    void onScrollStart(MotionEvent event);

    void onScroll(MotionEvent event, float distanceX, float distanceY);

    /**
     * TouchDispatcher sends this on finger up, and only when a scroll had started.
     */
    void onTouchEnd(MotionEvent event);

    void onCancel();
}
