/*
 * Holds the views of a customer card: a left icon, title, subtitle and footer labels, top and
 * bottom icons with their containers, two LinearLayout rows and a Guideline. Subclasses supply the
 * mapped views through the constructor. This class only stores them in final fields and tracks no
 * observable fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class CustomerCardBaseBinding extends ViewDataBinding {
    public final ImageView leftIcon;

    public final ConstraintLayout topContainer;

    public final TextView titleLabel;

    public final LinearLayout row;

    public final ConstraintLayout bottomContainer;

    public final Guideline guideline;

    public final ImageView topIcon;

    public final ImageView bottomIcon;

    public final TextView subtitleLabel;

    public final TextView footerLabel;

    public final LinearLayout footerRow;

    /**
     * Parameters are positional. Swapping two of the same type, such as topIcon and bottomIcon or
     * the two ConstraintLayouts, still compiles but binds the wrong views.
     */
    public CustomerCardBaseBinding(
            DataBindingComponent _bindingComponent,
            View _root,
            ImageView leftIcon,
            ConstraintLayout topContainer,
            TextView titleLabel,
            LinearLayout row,
            ConstraintLayout bottomContainer,
            Guideline guideline,
            ImageView topIcon,
            ImageView bottomIcon,
            TextView subtitleLabel,
            TextView footerLabel,
            LinearLayout footerRow) {
        super(_bindingComponent, _root, 0);
        this.leftIcon = leftIcon;
        this.topContainer = topContainer;
        this.titleLabel = titleLabel;
        this.row = row;
        this.bottomContainer = bottomContainer;
        this.guideline = guideline;
        this.topIcon = topIcon;
        this.bottomIcon = bottomIcon;
        this.subtitleLabel = subtitleLabel;
        this.footerLabel = footerLabel;
        this.footerRow = footerRow;
    }
}
