/*
 * Holds typed references to a sign-up screen: a background logo, title and text labels, an email
 * label and field, a fields layout, a spacer and a send button. The constructor stores each view
 * in a final field and hands the binding component and root to the base class.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class AbstractSignUpBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final ImageView backgroundLogo;
  
  @NonNull
  public final ConstraintLayout rootLayout;
  
  @NonNull
  public final EditText emailField;
  @NonNull
  public final TextView emailLabel;
  @NonNull
  public final LinearLayout fieldsLayout;
  @NonNull
  public final Button sendButton;
  @NonNull
  public final Space spacer;
  @NonNull
  public final TextView textLabel;
  @NonNull
  public final TextView titleLabel;
  
  /**
   * Unlike the sibling bases, the root comes first and the binding component last, and the views
   * follow an order unrelated to the fields. SignUpBinding passes null as the component.
   */
  public AbstractSignUpBinding(View _root, Button sendButton, EditText emailField, ImageView backgroundLogo, LinearLayout fieldsLayout, Space spacer, TextView emailLabel, TextView textLabel, TextView titleLabel, ConstraintLayout rootLayout, androidx.databinding.DataBindingComponent _bindingComponent)
  {
    super(_bindingComponent,_root, 0);
    this.backgroundLogo = backgroundLogo;
    this.rootLayout = rootLayout;
    this.emailField = emailField;
    this.emailLabel = emailLabel;
    this.fieldsLayout = fieldsLayout;
    this.sendButton = sendButton;
    this.spacer = spacer;
    this.titleLabel = titleLabel;
    this.textLabel = textLabel;
  }
 }
