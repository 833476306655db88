/*
 * Base for a labelled input row that exposes the edit field, its layout and its label. It declares
 * email and password variables, which subclasses set through the two abstract setters.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class EditableFieldBinding extends ViewDataBinding {
    protected String email;
    public final EditText inputField;
    public final LinearLayout inputLayout;
    public final TextView labelView;
    protected String password;

    public EditableFieldBinding(DataBindingComponent component, View view, EditText inputField, LinearLayout inputLayout, TextView labelView) {
        // The 0 means no observable local fields are tracked.
        super(component, view, 0);
        this.inputField = inputField;
        this.inputLayout = inputLayout;
        this.labelView = labelView;
    }

    public abstract void setEmail(String str);

    public abstract void setPassword(String str);
}
