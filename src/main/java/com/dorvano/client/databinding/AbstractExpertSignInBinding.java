/*
 * Base for an expert sign-in screen. It holds the email and password fields, a page title, a
 * Google button, a sign-in button and an activity indicator, plus a nullable LayoutMarker that
 * subclasses fill through setActivity. ExpertSignInBinding reads that marker when the Google
 * button is clicked and ignores the click while it is null.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutMarker;

public abstract class AbstractExpertSignInBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final ActivityIndicatorView activityIndicatorView;
  @NonNull
  public final EditText emailField;
  @NonNull
  public final TextView pageTitle;
  @NonNull
  public final EditText passwordField;
  @NonNull

  public final Button googleButton;
  @NonNull
  public final Button signInButton;
  public AbstractExpertSignInBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, ActivityIndicatorView activityIndicatorView, EditText emailField, TextView pageTitle, EditText passwordField, Button googleButton, Button signInButton)
  {
    super(_bindingComponent,_root, 0);
    this.activityIndicatorView = activityIndicatorView;
    this.emailField = emailField;
    this.pageTitle = pageTitle;
    this.passwordField = passwordField;
    this.googleButton = googleButton;
    this.signInButton = signInButton;
  }

  /**
   * The constructor leaves it null, so it stays null until a subclass's setActivity stores a
   * marker.
   */
  @Nullable
  protected LayoutMarker activity;

  public abstract void setActivity(@Nullable com.dorvano.client.layout.LayoutMarker activity);

}
