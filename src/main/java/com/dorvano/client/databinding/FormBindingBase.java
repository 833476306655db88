package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds three rows, each with a label, a spinner and a LinearLayout. The first two also have a
 * button. There are also two edit fields, a caption, and top and bottom separators.
 */
public abstract class FormBindingBase extends ViewDataBinding {
    public final View topSeparator;
    public final ConstraintLayout formRoot;
    public final Spinner firstSpinner;
    public final TextView firstLabel;
    public final LinearLayout firstRow;
    public final Button firstButton;
    public final EditText firstEdit;
    public final EditText secondEdit;
    public final Spinner secondSpinner;
    public final TextView secondLabel;
    public final LinearLayout secondRow;
    public final Button secondButton;
    public final TextView secondCaption;
    public final View bottomSeparator;
    public final Spinner thirdSpinner;
    public final TextView fourthLabel;
    public final LinearLayout thirdRow;

    /**
     * Seventeen views in a fixed order. Callers pass them positionally and several share a type,
     * so a swapped pair still compiles.
     */
    public FormBindingBase(DataBindingComponent component, View root, android.view.View topSeparator, androidx.constraintlayout.widget.ConstraintLayout formRoot, android.widget.Spinner firstSpinner, android.widget.TextView firstLabel, android.widget.LinearLayout firstRow, android.widget.Button firstButton, android.widget.EditText firstEdit, android.widget.EditText secondEdit, android.widget.Spinner secondSpinner, android.widget.TextView secondLabel, android.widget.LinearLayout secondRow, android.widget.Button secondButton, android.widget.TextView secondCaption, android.view.View bottomSeparator, android.widget.Spinner thirdSpinner, android.widget.TextView fourthLabel, android.widget.LinearLayout thirdRow) {
        // Passes no observed local fields.
        super(component, root, 0);
        this.topSeparator = topSeparator;
        this.formRoot = formRoot;
        this.firstSpinner = firstSpinner;
        this.firstLabel = firstLabel;
        this.firstRow = firstRow;
        this.firstButton = firstButton;
        this.firstEdit = firstEdit;
        this.secondEdit = secondEdit;
        this.secondSpinner = secondSpinner;
        this.secondLabel = secondLabel;
        this.secondRow = secondRow;
        this.secondButton = secondButton;
        this.secondCaption = secondCaption;
        this.bottomSeparator = bottomSeparator;
        this.thirdSpinner = thirdSpinner;
        this.fourthLabel = fourthLabel;
        this.thirdRow = thirdRow;
    }
}
