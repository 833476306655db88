/*
 * Callback given a PercentFrameLayout with its changed flag and bounds.
 */
package com.dorvano.assistance;

public interface LayoutListener {
    abstract void onLayoutChanged(PercentFrameLayout frameLayout, boolean hasChanged, int left, int top, int right, int bottom);
}
