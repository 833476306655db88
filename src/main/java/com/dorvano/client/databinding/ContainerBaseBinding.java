/*
 * Holds one FrameLayout, container, for subclasses that bind a layout wrapping a single content
 * area. It tracks no observable fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ContainerBaseBinding extends ViewDataBinding {
    public final FrameLayout container;

    public ContainerBaseBinding(DataBindingComponent _bindingComponent, View _root, FrameLayout container) {
        super(_bindingComponent, _root, 0);
        this.container = container;
    }
}
