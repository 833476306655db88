/*
 * Holds one TextView, label, for subclasses such as LabelBinding that map it from an inflated
 * layout. It tracks no observable fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class SingleLabelBaseBinding extends ViewDataBinding {
    public final TextView label;

    public SingleLabelBaseBinding(DataBindingComponent _bindingComponent, View _root, TextView label) {
        super(_bindingComponent, _root, 0);
        this.label = label;
    }
}
