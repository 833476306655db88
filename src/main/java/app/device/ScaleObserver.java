/*
 * Forwards ScaleGestureDetector callbacks to the receiver given at construction. Each scale step
 * goes to the TouchDispatcher's GestureCallback, while begin and end pass DispatchBlock instances
 * onward.
 */
package app.device;

import android.view.ScaleGestureDetector;

import app.auth.DispatchBlock;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class ScaleObserver extends BaseObserver implements ScaleGestureDetector.OnScaleGestureListener {

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The step's factor goes to the dispatcher's gesture listener (none: not handled).
        return this.w(target -> {
            // Whatever arrives here as target must be a TouchDispatcher, or the cast throws
            // ClassCastException.
            GestureCallback listener = ((TouchDispatcher) target).getListener();
            if (listener == null) {
                return false;
            }
            // getScaleFactor is the span ratio to the previous step, for example 1.1 when the
            // fingers spread 10% further apart.
            listener.onScale(detector.getScaleFactor());
            return true;
        }, false);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return this.w(new DispatchBlock(21), false);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        this.v(new DispatchBlock(20), null);
    }

    public ScaleObserver(Object receiver) {
        super(receiver);
    }
}
