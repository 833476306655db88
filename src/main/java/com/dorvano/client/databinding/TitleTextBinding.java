/*
 * Binds a constraint layout holding a title label and a text label. The constructor maps three
 * slots, passes the text label (slot 2) and then the title (slot 1) to the base, clears the root's
 * tag and invalidates. There are no variables, so executeBindings just clears the single dirty
 * bit.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public class TitleTextBinding
  extends AbstractTitleTextBinding
{
  private final ConstraintLayout rootLayout_;
  private long dirtyFlags_ = -1L;
  
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
  private static final android.util.SparseIntArray viewsWithIds;
  
  /**
   * viewsWithIds is filled by the static block further down, which runs when the class
   * initializes, before this constructor.
   */
  public TitleTextBinding(@NonNull View view) { this(view, mapBindings(null, view, 3, includedLayouts, viewsWithIds)); }

  // bindings holds the views found in the layout, by binding index
  private TitleTextBinding(View view, Object[] bindings) { super(null, view, (TextView)bindings[2], (TextView)bindings[1]);
    

    rootLayout_ = ((ConstraintLayout)bindings[0]);
    rootLayout_.setTag(null);
    setRootTag(view);
    invalidateAll();
  }
  

  @Override
  public void executeBindings()
  {
    synchronized (this) {
      dirtyFlags_ = 0L;
    }
  }
  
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
  
  @Override
  public void invalidateAll()
  {
    synchronized (this) {
      // The flag stays nonzero until executeBindings runs, so hasPendingBindings reports true
      // between invalidation and the next pass.
      dirtyFlags_ = 1L;
    }
    requestRebind();
  }
  
  static
  {
    viewsWithIds = new android.util.SparseIntArray();
    viewsWithIds.put(com.dorvano.client.glasses.R.id.title_label, 1);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.text_label, 2);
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
