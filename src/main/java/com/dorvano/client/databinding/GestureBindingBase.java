/*
 * Base binding with a FrameLayout container and a plain View used for gestures, held as public
 * final fields and assigned once. GestureBinding supplies both, and the superclass tracks 0
 * observable fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class GestureBindingBase extends ViewDataBinding {
    public final FrameLayout containerView;
    public final View gestureView;

    public GestureBindingBase(DataBindingComponent component, View root, android.widget.FrameLayout containerView, android.view.View gestureView) {
        super(component, root, 0);
        this.containerView = containerView;
        this.gestureView = gestureView;
    }
}
