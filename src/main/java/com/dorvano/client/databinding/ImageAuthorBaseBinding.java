/*
 * Base holding a title label, a container, an icon and a subtitle label as final public fields,
 * filled from the views a subclass maps.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ImageAuthorBaseBinding extends ViewDataBinding {
    public final TextView titleView;
    public final ConstraintLayout containerLayout;
    public final ImageView iconView;
    public final TextView subtitleView;

    public ImageAuthorBaseBinding(DataBindingComponent component, View view, TextView titleView, ConstraintLayout containerLayout, ImageView iconView, TextView subtitleView) {
        // The 0 tells ViewDataBinding there are no observable local fields to track.
        super(component, view, 0);
        this.titleView = titleView;
        this.containerLayout = containerLayout;
        this.iconView = iconView;
        this.subtitleView = subtitleView;
    }
}
