/*
 * Abstract view-holder pairing one ImageView with one TextView label; a concrete binding supplies
 * both views through the constructor.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ImageLabelBinding extends ViewDataBinding {

    public final ImageView image;

    public final TextView label;

    public ImageLabelBinding(final DataBindingComponent bindingComponent, final View root_, final ImageView image, final TextView label) {
        // Local field count 0, so no observable fields are tracked.
        super(bindingComponent, root_, 0);
        this.image = image;
        this.label = label;
    }

}
