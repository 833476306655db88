/*
 * Binds an authentication layout with a frame root and an inner constraint layout. The inner
 * layout holds a logo, title and text labels, a spacer, and Google and email buttons. The
 * constructor maps nine slots, passes them to the base, clears the root's tag and invalidates.
 * There are no variables or observables, so binding only toggles a single dirty bit that
 * hasPendingBindings reports.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public class EmailButtonsBinding
  extends AbstractAuthButtonsBinding
{
  @NonNull
  private final FrameLayout containerLayout_;
  private long dirtyFlags_ = -1L;
  
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
  private static final android.util.SparseIntArray viewsWithIds;
  
  /**
   * Reads viewsWithIds, which the static block further down fills. Static initializers run before
   * any instance is built, so the map is ready here.
   */
  public EmailButtonsBinding(@NonNull View view) { this(view, mapBindings(null, view, 9, includedLayouts, viewsWithIds)); }

  // bindings holds the views found in the layout, by binding index
  private EmailButtonsBinding(View view, Object[] bindings) { super(null, view, (ImageView)bindings[2], (LinearLayout)bindings[6], (ConstraintLayout)bindings[1], (Button)bindings[8], (Button)bindings[7], (Space)bindings[5], (TextView)bindings[4], (TextView)bindings[3]);
    









    // Slot 0 is the root and has no id entry. Slots 1 to 8 follow the ids registered below, so
    // slot 8 is the email button and 7 is the Google button.
    containerLayout_ = ((FrameLayout)bindings[0]);
    containerLayout_.setTag(null);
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
      // Any nonzero value means pending, and 1 is the only bit this class uses.
      dirtyFlags_ = 1L;
    }
    requestRebind();
  }
  
  static
  {
    viewsWithIds = new android.util.SparseIntArray();
    viewsWithIds.put(com.dorvano.client.glasses.R.id.container, 1);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.background_logo, 2);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.title_label, 3);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.text_label, 4);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.space, 5);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.buttons_container, 6);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.google_button, 7);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.email_button, 8);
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
