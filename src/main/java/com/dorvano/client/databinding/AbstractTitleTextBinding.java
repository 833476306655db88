/*
 * Holds a title label and a text label. The constructor takes the text label first, stores both,
 * and observes no fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class AbstractTitleTextBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final TextView textLabel;
  @NonNull
  public final TextView titleLabel;
  
  public AbstractTitleTextBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, TextView textLabel, TextView titleLabel)
  {
    super(_bindingComponent,_root, 0);
    this.textLabel = textLabel;
    this.titleLabel = titleLabel;
  }
}
