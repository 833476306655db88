/*
 * Abstract view-holder for a two-field form layout: an icon, two labelled EditText inputs, a
 * submit button, a footer text, a spacer and their containers. Each is kept as a final reference
 * and supplied by a concrete binding.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class FormBinding extends ViewDataBinding {

    public final ImageView icon;

    public final ConstraintLayout formLayout;

    public final LinearLayout fieldContainer;

    public final EditText firstInput;

    public final TextView firstLabel;

    public final Button submitButton;

    public final EditText secondInput;

    public final TextView secondLabel;

    public final Space formSpace;

    public final TextView formFooter;

    public FormBinding(final DataBindingComponent bindingComponent, final View root_, final ImageView icon, final ConstraintLayout formLayout, final LinearLayout fieldContainer, final EditText firstInput, final TextView firstLabel, final Button submitButton, final EditText secondInput, final TextView secondLabel, final Space formSpace, final TextView formFooter) {
        // Local field count 0: the form binding observes no fields, so input values must be read
        // from firstInput and secondInput directly.
        super(bindingComponent, root_, 0);
        this.icon = icon;
        this.formLayout = formLayout;
        this.fieldContainer = fieldContainer;
        this.firstInput = firstInput;
        this.firstLabel = firstLabel;
        this.submitButton = submitButton;
        this.secondInput = secondInput;
        this.secondLabel = secondLabel;
        this.formSpace = formSpace;
        // The references are assigned once from the constructor arguments in parameter order and
        // never change.
        this.formFooter = formFooter;
    }

}
