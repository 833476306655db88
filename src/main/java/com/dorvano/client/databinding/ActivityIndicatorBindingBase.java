/*
 * Base binding for a layout with an activity indicator, a preference container and an included top
 * bar. It exposes each one as a public final field that the constructor sets once, and
 * PrefsBinding fills it from its mapped views.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindings.TopBarBinding;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class ActivityIndicatorBindingBase extends ViewDataBinding {
    public final ActivityIndicatorView activityIndicator;
    public final FrameLayout prefContainer;
    public final TopBarBinding topBar;

    /**
     * Passing 0 tells the superclass that no observable fields are tracked. topBar may arrive as
     * null when the layout lacks a top bar view, as PrefsBinding allows.
     */
    public ActivityIndicatorBindingBase(DataBindingComponent component, View root, com.dorvano.client.layout.ActivityIndicatorView activityIndicator, android.widget.FrameLayout prefContainer, TopBarBinding topBar) {
        super(component, root, 0);
        this.activityIndicator = activityIndicator;
        this.prefContainer = prefContainer;
        this.topBar = topBar;
    }
}
