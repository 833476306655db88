/*
 * Base for a sign-in screen that exposes twelve views as final public fields. They are the icon,
 * the container, the content and field layouts, the email and password labels and inputs, the
 * sign-in and retrieve-password controls, a spacer and a title. Subclasses map the views and pass
 * them in the constructor's fixed order.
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

public abstract class SignInBaseBinding extends ViewDataBinding {
    public final ImageView iconView;
    public final ConstraintLayout containerLayout;
    public final LinearLayout contentLayout;
    public final EditText emailField;
    public final TextView emailLabel;
    public final LinearLayout fieldsLayout;
    public final EditText passwordField;
    public final TextView passwordLabel;
    /**
     * retrievePasswordButton is a TextView, while signInButton is a Button.
     */
    public final TextView retrievePasswordButton;
    public final Button signInButton;
    public final Space spacer;
    public final TextView titleView;

    public SignInBaseBinding(DataBindingComponent component, View view, ImageView iconView, ConstraintLayout containerLayout, LinearLayout contentLayout, EditText emailField, TextView emailLabel, LinearLayout fieldsLayout, EditText passwordField, TextView passwordLabel, TextView retrievePasswordButton, Button signInButton, Space spacer, TextView titleView) {
        // The 0 means no observable local fields: the screen's views are only held here, not bound
        // to data.
        super(component, view, 0);
        this.iconView = iconView;
        this.containerLayout = containerLayout;
        this.contentLayout = contentLayout;
        this.emailField = emailField;
        this.emailLabel = emailLabel;
        this.fieldsLayout = fieldsLayout;
        this.passwordField = passwordField;
        this.passwordLabel = passwordLabel;
        this.retrievePasswordButton = retrievePasswordButton;
        this.signInButton = signInButton;
        this.spacer = spacer;
        this.titleView = titleView;
    }
}
