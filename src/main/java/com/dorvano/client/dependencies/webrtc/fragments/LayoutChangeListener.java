/*
 * Layout listener that asks its HUD fragment to update the bandwidth bar whenever the view's
 * bounds change.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.View;

public final class LayoutChangeListener
    implements View.OnLayoutChangeListener
{
    // Members [private]
    public final AssistanceHudFragment fragment;
    // End members [private]

    // Initialization
    public LayoutChangeListener(AssistanceHudFragment fragment) {
        super();
        this.fragment = fragment;
    }
    // End initialization

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom)
    {
        final AssistanceHudFragment fragment = this.fragment;

        // Any one of the four edges moving triggers the update. A layout pass with identical
        // bounds, for example 0,0,100,200 both times, does nothing.
        if (left != oldLeft
            || top != oldTop
            || right != oldRight
            || bottom != oldBottom)
        {
            // Relayout HUD when the bounds change.
            fragment.updateBandwidthBar();
        }
    }
}
