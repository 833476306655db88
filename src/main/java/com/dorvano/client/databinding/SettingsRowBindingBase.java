/*
 * Base binding for a settings row that holds three nested bindings (a list item, a buttons binding
 * and a fields binding) together with a spacer and the row LinearLayout, as public final fields
 * set once by the constructor.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class SettingsRowBindingBase extends ViewDataBinding {
    public final ListItemBindingBase listItem;
    public final Space spacer;
    public final ButtonsBaseBinding rowInclude;
    public final CustomerCardBaseBinding fieldsInclude;
    public final LinearLayout rowLayout;

    public SettingsRowBindingBase(DataBindingComponent component, View root, com.dorvano.client.databinding.ListItemBindingBase listItem, android.widget.Space spacer, com.dorvano.client.databinding.ButtonsBaseBinding rowInclude, com.dorvano.client.databinding.CustomerCardBaseBinding fieldsInclude, android.widget.LinearLayout rowLayout) {
        // Unlike the other bases shown, which pass 0, this asks the superclass to reserve three
        // local field slots. A subclass therefore has three slot ids to use when registering
        // observed objects.
        super(component, root, 3);
        this.listItem = listItem;
        this.spacer = spacer;
        this.rowInclude = rowInclude;
        this.fieldsInclude = fieldsInclude;
        this.rowLayout = rowLayout;
    }
}
