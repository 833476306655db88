/*
 * Holds typed references to a chat message row and three nested bindings for included sub-layouts.
 * The row has a text row with a language image and label, and a translated-text row with the same
 * pair. ChatMessageRowsBinding maps the inflated views and nested bindings onto the constructor
 * arguments, and the constructor stores each in a final field.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class AbstractChatMessageBinding extends androidx.databinding.ViewDataBinding
{
  
  @NonNull
  public final TitledImageBinding contentQuote;
  @NonNull
  public final ImageView languageImage;
  @NonNull
  public final TextView languageLabel;
  @NonNull
  public final LinearLayout textRow;
  @NonNull
  public final TitledImageBinding contentMetadata;
  @NonNull
  public final ImageAuthorBaseBinding metadataRow;
  @NonNull
  public final ImageView translatedLanguageImage;
  @NonNull
  public final TextView translatedLabel;
  @NonNull
  public final LinearLayout translatedTextRow;
  
  public AbstractChatMessageBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, TitledImageBinding contentQuote, ImageView languageImage, TextView languageLabel, LinearLayout textRow, TitledImageBinding contentMetadata, ImageAuthorBaseBinding metadataRow, ImageView translatedLangueImage, TextView translatedLabel, LinearLayout translatedTextRow)
  {
    // Passes three as the local field count, matching the three nested binding fields, where the
    // view-only bases pass zero.
    super(_bindingComponent,_root, 3);
    this.contentQuote = contentQuote;
    this.languageImage = languageImage;
    this.languageLabel = languageLabel;
    this.textRow = textRow;
    this.contentMetadata = contentMetadata;
    this.metadataRow = metadataRow;
    // Assigned without a this prefix because the parameter name differs from the field name.
    translatedLanguageImage = translatedLangueImage;
    this.translatedLabel = translatedLabel;
    this.translatedTextRow = translatedTextRow;
  }
}
