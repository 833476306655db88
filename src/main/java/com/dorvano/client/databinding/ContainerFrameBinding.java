/*
 * Abstract holder that exposes one FrameLayout container, passed in by a subclass; it tracks no
 * observable fields, so the subclass handles all rebinding.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public abstract class ContainerFrameBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final FrameLayout container;

    public ContainerFrameBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root
        , FrameLayout container) {
        super(_bindingComponent, _root, 0);
        this.container = container;
    }
}
