/*
 * Delivers a tap from GestureObserver to a TouchDispatcher's listener. Kind 0 calls onDoubleTap,
 * any other kind calls onSingleTap, and true is returned even when no listener is set.
 */
package app.device;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class TapEvent implements BaseObserver.ExecutionBlockWithBooleanResult {
    public final int kind;
    public final MotionEvent event;

    public TapEvent(MotionEvent event, int kind) {
        super();

        this.kind = kind;
        this.event = event;
    }

    @Override
    public boolean a_5(@NonNull Object receiver) {
        switch (this.kind) {
            case 0: {
                GestureCallback listener = ((TouchDispatcher) receiver).getListener();

                if (listener != null) {
                    listener.onDoubleTap(this.event);
                }

                return true;
            }
            // GestureObserver passes 1 here, and any value other than 0, such as 5, also lands in
            // this branch.
            default: {
                GestureCallback listener = ((TouchDispatcher) receiver).getListener();

                if (listener != null) {
                    listener.onSingleTap(this.event);
                }

                return true;
            }
        }
    }
}
