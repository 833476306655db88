/*
 * Holds the four views of a bandwidth bar for subclasses that map them from a layout: two
 * dividers, an empty area and a filled Space.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Space;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BandwidthBarBaseBinding extends ViewDataBinding {
    public final View dividerLeft;

    public final View dividerRight;

    public final View emptyArea;

    public final Space filledArea;

    public BandwidthBarBaseBinding(
            DataBindingComponent _bindingComponent,
            View _root,
            View dividerLeft,
            View dividerRight,
            View emptyArea,
            Space filledArea) {
        // Passes zero observed fields, so the bar tracks no observable data.
        super(_bindingComponent, _root, 0);
        this.dividerLeft = dividerLeft;
        this.dividerRight = dividerRight;
        this.emptyArea = emptyArea;
        this.filledArea = filledArea;
    }
}
