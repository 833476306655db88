/*
 * Binds a search list layout: a constraint layout root holding a frame search bar, a search text
 * field and a RecyclerView. Construction maps four slots, passes the three child views to the base
 * class in list, bar, field order, clears the root's tag and invalidates. There are no variables,
 * so binding only clears a single dirty bit.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerSearchBinding extends SearchListBinding2
{
  private final ConstraintLayout rootLayout_;
  private long dirtyFlags_ = -1L;
  
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
  
  private static final android.util.SparseIntArray viewsWithIds;
  
  static
  {
    includedLayouts = null;
    viewsWithIds = new android.util.SparseIntArray();
    viewsWithIds.put(com.swmansion.worklets.R.id.search_bar, 1);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.search_field, 2);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.list_view, 3);
  }
  
  public RecyclerSearchBinding(@NonNull View view)
  {
    this(view, mapBindings(null, view, 4, includedLayouts, viewsWithIds));
  }

  // bindings holds the views found in the layout, by binding index
  private RecyclerSearchBinding(View view, Object[] bindings)
  {
    // Slot 3 is the list, 1 the search bar and 2 the field, matching the ids registered above;
    // slot 0 is the root.
    super(null, view, (RecyclerView)bindings[3], (FrameLayout)bindings[1], (EditText)bindings[2]);
    rootLayout_ = ((ConstraintLayout)bindings[0]);
    rootLayout_.setTag(null);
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
      dirtyFlags_ = 0L;
    }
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
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void invalidateAll()
  {
    synchronized (this) {
      // Nonzero means pending until executeBindings resets it, and no other method here sets it.
      dirtyFlags_ = 1L;
    }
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
