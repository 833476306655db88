/*
 * Base for a form with an email field, a submit button, a title label and an activity indicator.
 * It also holds two nullable values: the LayoutMarker and an email string. The constructor stores
 * only the four views, and subclasses implement setActivity to supply the marker.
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

public abstract class AbstractExpertFormBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final ActivityIndicatorView activityIndicatorView;
  @NonNull
  public final EditText emailField;
  @NonNull
  public final Button submitButton;
  @NonNull
  public final TextView titleLabel;
  
  /**
   * The parameters put submitButton before emailField, unlike the field declarations, so callers
   * must follow the parameter order.
   */
  public AbstractExpertFormBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, ActivityIndicatorView activityIndicatorView, Button submitButton, EditText emailField, TextView titleLabel) {
    super(_bindingComponent,_root,0);
    this.activityIndicatorView = activityIndicatorView;
    this.submitButton = submitButton;
    this.emailField = emailField;
    this.titleLabel = titleLabel;
  }
  
  @Nullable
  protected LayoutMarker activity;
  
  @Nullable
  protected String email;
  
  public abstract void setActivity(@Nullable com.dorvano.client.layout.LayoutMarker activity);
}
