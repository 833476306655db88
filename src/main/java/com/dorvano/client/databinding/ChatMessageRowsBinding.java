/*
 * Binds a chat message row whose root constraint layout includes three sub-layouts, one quote and
 * two metadata, plus six more views found by id. The public constructor has mapBindings fill a
 * ten-slot array and passes the slots to the base class. It then adopts the three nested bindings
 * so their rebind requests go through this one, and marks everything dirty. There are no
 * variables, so executeBindings only clears the flag and runs the nested bindings;
 * hasPendingBindings reports true while this binding or any nested one is dirty.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public class ChatMessageRowsBinding extends AbstractChatMessageBinding
{
  private final ConstraintLayout rootLayout_;
  private long dirtyFlags_ = -1L;
  
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
  
  private static final android.util.SparseIntArray viewsWithIds;
  
  static
  {
    // Ten slots: 0 is the root, 1 to 3 are the bindings included on slot 0, and 4 to 9 are the
    // views listed below.
    includedLayouts = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
    
    includedLayouts.setIncludes(0, new String[] { "row_chat_room_message_content_quote", "row_chat_room_message_content_metadata", "row_chat_room_message_content_metadata" }, new int[] { 1, 2, 3 }, new int[] { com.dorvano.client.glasses.R.layout.row_chat_room_message_content_quote, com.dorvano.client.glasses.R.layout.row_chat_room_message_content_metadata, com.dorvano.client.glasses.R.layout.row_chat_room_message_content_metadata });
    viewsWithIds = new android.util.SparseIntArray();
    viewsWithIds.put(com.dorvano.client.glasses.R.id.original_text_row, 4);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.original_language_image, 5);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.original_text_label, 6);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.translated_text_row, 7);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.translated_language_image, 8);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.translated_text_label, 9);
  }
  
  public ChatMessageRowsBinding(@NonNull View view)
  {
    this(view, mapBindings(null, view, 10, includedLayouts, viewsWithIds));
  }

  // bindings holds the views and included bindings found in the layout, by binding index
  private ChatMessageRowsBinding(View view, Object[] bindings)
  {
    // Slot 3 becomes contentQuote, 2 contentMetadata and 1 metadataRow. Slots 4 to 6 are the text
    // row, its image and its label, and 7 to 9 are the translated row with its image and label.
    super(null, view, (TitledImageBinding)bindings[3], (ImageView)bindings[5], (TextView)bindings[6], (LinearLayout)bindings[4], (TitledImageBinding)bindings[2], (ImageAuthorBaseBinding)bindings[1], (ImageView)bindings[8], (TextView)bindings[9], (LinearLayout)bindings[7]);
    rootLayout_ = ((ConstraintLayout)bindings[0]);
    // Clears the tag that mapBindings read to find the root.
    rootLayout_.setTag(null);
    setContainedBinding(contentQuote);
    setContainedBinding(contentMetadata);
    setContainedBinding(metadataRow);
    setRootTag(view);
    invalidateAll();
  }
  

  /**
   * {@inheritDoc}
   */
  @Override
  public void executeBindings()
  {
    synchronized (this) {
      // This flag is cleared before the nested bindings run, so a change raised during their pass
      // leaves it dirty for the next pass.
      dirtyFlags_ = 0L;
    }
    executeBindingsOn(metadataRow);
    executeBindingsOn(contentMetadata);
    executeBindingsOn(contentQuote);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasPendingBindings()
  {
    synchronized (this) {
      if (dirtyFlags_ != 0L) {
        return true;
      }
    }
    if (metadataRow.hasPendingBindings()) {
      return true;
    }
    if (contentMetadata.hasPendingBindings()) {
      return true;
    }
    if (contentQuote.hasPendingBindings()) {
      return true;
    }
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void invalidateAll()
  {
    synchronized (this) {
      dirtyFlags_ = 8L;
    }
    metadataRow.invalidateAll();
    contentMetadata.invalidateAll();
    contentQuote.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
