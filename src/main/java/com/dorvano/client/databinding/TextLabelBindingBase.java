/*
 * Base binding exposing one TextView, textLabel, assigned once by the constructor, with 0
 * observable fields tracked.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TextLabelBindingBase extends ViewDataBinding {
    public final TextView textLabel;

    public TextLabelBindingBase(DataBindingComponent component, View root, TextView textLabel) {
        super(component, root, 0);
        this.textLabel = textLabel;
    }
}
