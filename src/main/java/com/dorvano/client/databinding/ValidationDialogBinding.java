/*
 * Abstract view-holder for a validation dialog: an image, a title and text label pair with their
 * container, a spacer, a validate button and the enclosing ConstraintLayout.
 * ValidationDialogBindingImpl supplies these views.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ValidationDialogBinding extends ViewDataBinding {

    /**
     * Receives whichever ImageView the concrete binding passes first.
     */
    public final ImageView contentImage;

    public final TextView titleText;

    public final ConstraintLayout container;

    public final LinearLayout textContainer;

    public final Space space;

    public final TextView titleLabel;

    public final TextView textLabel;

    public final Button validateButton;

    public ValidationDialogBinding(final DataBindingComponent bindingComponent, final View root_, final ImageView contentImage, final TextView titleText, final ConstraintLayout container, final LinearLayout textContainer, final Space space, final TextView titleLabel, final TextView textLabel, final Button validateButton) {
        // Local field count 0, so no observable fields are tracked and every view is set from
        // code.
        super(bindingComponent, root_, 0);
        this.contentImage = contentImage;
        this.titleText = titleText;
        this.container = container;
        this.textContainer = textContainer;
        this.space = space;
        this.titleLabel = titleLabel;
        this.textLabel = textLabel;
        // The references are assigned once in parameter order and stay fixed.
        this.validateButton = validateButton;
    }

}
