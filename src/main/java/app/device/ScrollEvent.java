/*
 * Carries one GestureDetector scroll step to a TouchDispatcher. Steps that arrive while scaling
 * are dropped. The first step of a sequence marks it started and reports onScrollStart with the
 * down event, and every accepted step reports onScroll.
 */
package app.device;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class ScrollEvent implements BaseObserver.ExecutionBlockWithBooleanResult {
    public final MotionEvent firstEvent;
    public final MotionEvent secondEvent;
    /**
     * GestureDetector gives the distance since the previous step as old minus new position, so a
     * finger moving from x 100 to x 90 gives 10.
     */
    public final float distanceX;
    public final float distanceY;

    public ScrollEvent(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
        super();

        this.firstEvent = firstEvent;
        this.secondEvent = secondEvent;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
    }

    @Override
    public boolean a_5(@NonNull Object receiver) {
        TouchDispatcher dispatcher = (TouchDispatcher) receiver;

        // Scrolling is not allowed while scaling is active.
        if (dispatcher.isScaleActive()) {
            return false;
        }

        if (!dispatcher.isScrollStarted()) {
            // The flag stays set until TouchDispatcher.onTouch sees ACTION_UP, so onScrollStart
            // fires once per sequence.
            TouchDispatcher.markScrollStarted(dispatcher);

            GestureCallback callback = dispatcher.getListener();
            if (callback != null) {
                callback.onScrollStart(this.firstEvent);
            }
        }

        GestureCallback listener = dispatcher.getListener();

        if (listener != null) {
            listener.onScroll(this.secondEvent, this.distanceX, this.distanceY);
        }

        return true;
    }
}
