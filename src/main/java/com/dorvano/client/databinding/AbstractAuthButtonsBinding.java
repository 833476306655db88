/*
 * Holds typed references to the views of an authentication screen: a background logo, title and
 * text labels, a spacer, and a row with email and Google buttons. Subclasses locate the views and
 * pass them to the constructor. The constructor stores each one in a final field, so callers reach
 * the views without lookups.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class AbstractAuthButtonsBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final ImageView backgroundLogo;
  @NonNull
  public final LinearLayout buttonsLayout;
  
  @NonNull
  public final ConstraintLayout rootLayout;
  
  @NonNull
  public final Button emailButton;
  @NonNull
  public final Button googleButton;
  @NonNull
  public final Space spacer;
  @NonNull
  public final TextView textLabel;
  @NonNull
  public final TextView titleLabel;
  
  public AbstractAuthButtonsBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, ImageView backgroundLogo, LinearLayout buttonsLayout, ConstraintLayout rootLayout, Button emailButton, Button googleButton, Space spacer, TextView textLabel, TextView titleLabel)
  {
    // Passes zero as the count of observed local fields, so the base class reserves no listener
    // slots for this layout.
    super(_bindingComponent,_root, 0);
    this.backgroundLogo = backgroundLogo;
    this.buttonsLayout = buttonsLayout;
    this.rootLayout = rootLayout;
    this.emailButton = emailButton;
    this.googleButton = googleButton;
    this.spacer = spacer;
    this.textLabel = textLabel;
    this.titleLabel = titleLabel;
  }
}
