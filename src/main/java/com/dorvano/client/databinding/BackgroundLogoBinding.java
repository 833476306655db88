/*
 * Holds the six views of a card with a background logo, an image, a spacer and two labels.
 * Subclasses pass in the views they mapped, and callers reach them as final public fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BackgroundLogoBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final Space spacer;
    public final TextView titleView;
    public final ImageView logoView;
    public final ConstraintLayout containerLayout;
    public final TextView textLabel;

    public BackgroundLogoBinding(DataBindingComponent component, View view, ImageView logoView, ConstraintLayout containerLayout, ImageView imageView, Space spacer, TextView textLabel, TextView titleView) {
        // The trailing 0 means this binding tracks no observable local fields.
        super(component, view, 0);
        this.logoView = logoView;
        this.containerLayout = containerLayout;
        this.imageView = imageView;
        this.spacer = spacer;
        this.titleView = titleView;
        this.textLabel = textLabel;
    }
}
