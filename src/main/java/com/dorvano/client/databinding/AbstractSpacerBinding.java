/*
 * Holds a text label placed between a top and a bottom spacer, and stores the three views passed
 * to the constructor.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class AbstractSpacerBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final Space topSpacer;
  @NonNull
  public final Space bottomSpacer;
  @NonNull
  public final TextView textLabel;
  
  public AbstractSpacerBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, Space topSpacer, Space bottomSpacer, TextView textLabel) {
    // Zero local fields: the base tracks no observables for this layout.
    super(_bindingComponent,_root,0);
    this.topSpacer = topSpacer;
    this.bottomSpacer = bottomSpacer;
    this.textLabel = textLabel;
  }
}
