package app.device;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * A dispatcher for touch gestures.
 */
public final class TouchDispatcher implements View.OnTouchListener {

    /**
     * Held through a WeakReference, so the dispatcher does not keep the listener alive; callers
     * check getListener for null.
     */
    private WeakReference<GestureCallback> listener;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private final GestureObserver gestureObserver;
    private final ScaleObserver scaleObserver;

    /**
     * Set only while onTouch feeds the detectors, so callbacks reached from there can read it;
     * null otherwise.
     */
    private MotionEvent currentEvent;

    private boolean scaleActive;

    /**
     * A value indicating that the current gesture sequence is scrolling.
     */
    private boolean scrollStarted;

    /**
     * Both observers get this dispatcher as receiver, which TapEvent and ScrollEvent cast back to
     * TouchDispatcher.
     */
    public TouchDispatcher(Context context) {
        super();

        GestureObserver gestureObs = new GestureObserver(this);
        ScaleObserver scaleObs = new ScaleObserver(this);

        this.gestureDetector = new GestureDetector(context, gestureObs);
        this.gestureObserver = gestureObs;

        this.scaleDetector = new ScaleGestureDetector(context, scaleObs);
        this.scaleObserver = scaleObs;
    }

    public static void setScaleActive(TouchDispatcher dispatcher, boolean scaleActive) {
        dispatcher.scaleActive = scaleActive;
    }

    /**
     * Only ScrollEvent sets this flag; onTouch clears it on finger up.
     */
    public static void markScrollStarted(TouchDispatcher dispatcher) {
        dispatcher.scrollStarted = true;
    }

    /**
     * A cached value of the most recent motion event.
     * @return The latest motion event during a gesture sequence.
     */
    public final MotionEvent getCurrentEvent() {
        return this.currentEvent;
    }

    /**
     * Obtains a temporary reference to the gesture and scale event listener.
     * @return A temporary reference to the gesture and scale event listener.
     */
    @Nullable
    public final GestureCallback getListener() {
        return (GestureCallback) Utilities.p(listener);
    }

    /**
     * Indicates whether or not scaling is occurring.
     * @return Whether or not scaling is occurring.
     */
    public final boolean isScaleActive() {
        return this.scaleActive;
    }

    /**
     * Indicates whether or not scrolling is active. Scrolling is active when
     * user presses on screen and slides their finger without disconnecting.
     * @return Whether or not scrolling is active.
     */
    public final boolean isScrollStarted() {
        return this.scrollStarted;
    }

    /**
     * Assigns the dispatcher's gesture and scale event callback.
     * @param listener The gesture and scale event callback.
     */
    public final void setListener(@Nullable GestureCallback listener) {
        this.listener = Utilities.r(listener);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Finger up after a scroll clears the flag, reports onTouchEnd and consumes the event
        // without passing it to either detector.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Ends a scroll sequence.
            if (scrollStarted) {
                scrollStarted = false;
                GestureCallback callback = getListener();
                if (callback != null) {
                    callback.onTouchEnd(event);
                }
                return true;
            }
        }

        this.currentEvent = event;

        // The scale detector sees every event, including multi-pointer ones, and its result is
        // ignored. While scaleActive is set, the short-circuit stops the gesture detector from
        // seeing the event at all.
        boolean result = false;

        // Pinch scaling
        this.scaleDetector.onTouchEvent(event);

        // Always consumed while scaling; otherwise gestures are only processed for a single pointer
        if (this.scaleActive || event.getPointerCount() == 1 && this.gestureDetector.onTouchEvent(event)) {
            result = true;
        }

        // Cleared before returning so the event is not held beyond this call.
        this.currentEvent = null;

        return result;
    }
}
