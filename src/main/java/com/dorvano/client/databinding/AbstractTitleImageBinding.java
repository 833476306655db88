/*
 * Holds typed references to a row with a title, text, image and divider inside a constraint
 * layout, plus three nested bindings for included sub-layouts. ChatRoomRowsBinding supplies them
 * from its mapped slots.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class AbstractTitleImageBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final View divider;
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final TitledImageBinding contentQuote;
  @NonNull
  public final TitledImageBinding contentMetadata;
  @NonNull
  public final ImageAuthorBaseBinding metadataRow;
  @NonNull
  public final TextView textLabel;
  @NonNull
  public final TextView titleLabel;
  @NonNull
  public final ConstraintLayout rootLayout;
  
  /**
   * Here rootLayout is a child layout chosen by the subclass; it need not be the view passed as
   * _root.
   */
  public AbstractTitleImageBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, ConstraintLayout rootLayout, View divider, ImageView imageView, TitledImageBinding contentQuote, TitledImageBinding contentMetadata, ImageAuthorBaseBinding metadataRow, TextView textLabel, TextView titleLabel)
  {
    // Requests three local field slots, matching the three nested binding fields, whereas the
    // view-only bases pass zero.
    super(_bindingComponent,_root, 3);
    this.rootLayout = rootLayout;
    this.divider = divider;
    this.imageView = imageView;
    this.contentQuote = contentQuote;
    this.contentMetadata = contentMetadata;
    this.metadataRow = metadataRow;
    this.textLabel = textLabel;
    this.titleLabel = titleLabel;
  }
}
