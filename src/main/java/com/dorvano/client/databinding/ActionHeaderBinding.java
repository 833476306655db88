/*
 * Abstract view-holder for the action header layout: it keeps final references to the header's
 * title, subtitle, two icons, spacer, divider and enclosing ConstraintLayout. A concrete binding
 * supplies these views.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ActionHeaderBinding extends ViewDataBinding {

    public final TextView titleText;

    public final ConstraintLayout headerLayout;

    public final ImageView leftIcon;

    public final ImageView rightIcon;

    public final Space space;

    public final TextView subtitleText;

    public final View divider;

    public ActionHeaderBinding(final DataBindingComponent bindingComponent, final View root_, final TextView titleText, final ConstraintLayout headerLayout, final ImageView leftIcon, final ImageView rightIcon, final Space space, final TextView subtitleText, final View divider) {
        // Passing 0 as the local field count tells ViewDataBinding this layout observes no fields.
        super(bindingComponent, root_, 0);
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.space = space;
        this.subtitleText = subtitleText;
        // All fields are assigned once here and are final, so the view references never change for
        // this binding's lifetime.
        this.divider = divider;
    }

}
