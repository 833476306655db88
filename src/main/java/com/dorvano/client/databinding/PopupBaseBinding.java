/*
 * Base that exposes a popup's logo, close button, company, message and title labels and its
 * container as final public fields, set once from the views a subclass maps.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class PopupBaseBinding extends ViewDataBinding {
    public final ImageButton closeButton;
    public final TextView messageLabel;
    public final ImageView logoView;
    public final RelativeLayout containerLayout;
    public final TextView companyLabel;
    public final TextView titleLabel;

    public PopupBaseBinding(DataBindingComponent component, View view, ImageView logoView, ImageButton closeButton, TextView companyLabel, RelativeLayout containerLayout, TextView messageLabel, TextView titleLabel) {
        // The 0 means no observable local fields are tracked.
        super(component, view, 0);
        // The parameter order differs from the field order, so subclasses must pass views in the
        // constructor's order.
        this.logoView = logoView;
        this.closeButton = closeButton;
        this.companyLabel = companyLabel;
        this.containerLayout = containerLayout;
        this.messageLabel = messageLabel;
        this.titleLabel = titleLabel;
    }
}
