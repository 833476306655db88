/*
 * Base binding holding the checkbox and the text label of a checkbox row as public final fields,
 * which the constructor sets once. CheckboxItemBinding fills them, and the superclass tracks no
 * observable fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class CheckboxBindingBase extends ViewDataBinding {
    public final CheckBox checkBox;
    public final TextView textLabel;

    public CheckboxBindingBase(DataBindingComponent component, View root, android.widget.CheckBox checkBox, android.widget.TextView textLabel) {
        super(component, root, 0);
        this.checkBox = checkBox;
        this.textLabel = textLabel;
    }
}
