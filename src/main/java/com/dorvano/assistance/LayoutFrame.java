/*
 * An immutable record of one layout pass: the changed flag and the four edges. a_4 replays these
 * values to the single listener it is given, so one instance can be handed to every observer in
 * turn.
 */
package com.dorvano.assistance;

import com.syvonia.jfkit.utilities.Observers;

/**
 * One layout pass of a PercentFrameLayout, handed to each of its LayoutListeners.
 */
public final class LayoutFrame implements Observers.NotificationBlock<LayoutListener> {
    public final PercentFrameLayout layout;
    public final boolean changed;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public LayoutFrame(PercentFrameLayout layout, boolean changed, int left, int top, int right, int bottom) {
        this.layout = layout;
        this.changed = changed;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Arguments go out in constructor order: changed, left, top, right, bottom.
     */
    @Override
    public void a_4(LayoutListener listener) {
        listener.onLayoutChanged(layout, changed, left, top, right, bottom);
    }
}
