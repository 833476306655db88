/*
 * Binds a chat room row whose outer constraint layout wraps an inner one. The inner layout
 * includes three sub-layouts, one quote and two metadata, beside an image, a divider, and title
 * and text labels. Construction maps nine slots, gives the inner layout to the base as rootLayout,
 * adopts the nested bindings and invalidates everything. There are no variables, so
 * executeBindings only clears the flag and runs the nested bindings, and hasPendingBindings also
 * asks each nested binding in turn.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.glasses.R;

public class ChatRoomRowsBinding extends AbstractTitleImageBinding
{
  private final ConstraintLayout containerLayout_;
  private long dirtyFlags_ = -1L;
  
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
  
  private static final android.util.SparseIntArray viewsWithIds;
  
  static
  {
    // Nine slots: 0 is the outer root, 1 is the inner layout whose includes fill slots 2 to 4, and
    // 5 to 8 are the views listed below.
    includedLayouts = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
    
    includedLayouts.setIncludes(1, new String[] { "row_chat_room_message_content_quote", "row_chat_room_message_content_metadata", "row_chat_room_message_content_metadata" }, new int[] { 2, 3, 4 }, new int[] { R.layout.row_chat_room_message_content_quote, R.layout.row_chat_room_message_content_metadata, R.layout.row_chat_room_message_content_metadata });
    viewsWithIds = new android.util.SparseIntArray();
    viewsWithIds.put(com.swmansion.worklets.R.id.image, 5);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.divider, 6);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.title_label, 7);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.text_label, 8);
  }
  
  public ChatRoomRowsBinding(@NonNull View view)
  {
    this(view, mapBindings(null, view, 9, includedLayouts, viewsWithIds));
  }

  // bindings holds the views and included bindings found in the layout, by binding index
  private ChatRoomRowsBinding(View view, Object[] bindings)
  {
    // Slot 4 becomes contentQuote, 3 contentMetadata and 2 metadataRow; slot 8 is the text label
    // and 7 the title, matching the ids registered above.
    super(null, view, (ConstraintLayout)bindings[1], (View)bindings[6], (ImageView)bindings[5], (TitledImageBinding)bindings[4], (TitledImageBinding)bindings[3], (ImageAuthorBaseBinding)bindings[2], (TextView)bindings[8], (TextView)bindings[7]);
    
    // Both layouts carried tags that mapBindings read, and clearing them leaves neither tagged
    // after setup.
    rootLayout.setTag(null);
    containerLayout_ = ((ConstraintLayout)bindings[0]);
    containerLayout_.setTag(null);
    setContainedBinding(contentQuote);
    setContainedBinding(contentMetadata);
    setContainedBinding(metadataRow);
    setRootTag(view);
    invalidateAll();
  }
  

  @Override
  public void executeBindings()
  {
    synchronized (this) {
      dirtyFlags_ = 0L;
    }
    executeBindingsOn(metadataRow);
    executeBindingsOn(contentMetadata);
    executeBindingsOn(contentQuote);
  }
  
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
  
  @Override
  public void invalidateAll()
  {
    synchronized (this) {
      // Any nonzero value makes hasPendingBindings true until executeBindings resets it to zero.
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
