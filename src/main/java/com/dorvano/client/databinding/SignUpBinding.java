/*
 * Binds the sign-up layout: a frame root around a constraint layout with a logo, title and text
 * labels, a fields layout, an email label and field, a spacer and a send button. The constructor
 * maps ten slots by id and passes them to AbstractSignUpBinding in its root-first order, with a
 * null binding component last. It then clears the root's tag and invalidates. There are no
 * variables, so binding only clears one dirty bit.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public class SignUpBinding
  extends AbstractSignUpBinding
{
  @NonNull
  private final FrameLayout container_;
  private long dirtyFlags_ = -1L;
  
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
  private static final android.util.SparseIntArray viewsWithIds;
  
  /**
   * viewsWithIds comes from the static block below, which runs at class initialization, before
   * this constructor can run.
   */
  public SignUpBinding(@NonNull View view) { this(view, mapBindings(null, view, 10, includedLayouts, viewsWithIds)); }

  // bindings holds the views found in the layout, by binding index
  private SignUpBinding(View view, Object[] bindings) { super(view, (Button)bindings[9], (EditText)bindings[7], (ImageView)bindings[2], (LinearLayout)bindings[5], (Space)bindings[8], (TextView)bindings[6], (TextView)bindings[4], (TextView)bindings[3], (ConstraintLayout)bindings[1], null);
    




    // Slot 0 is the root and has no id entry. The other nine match the ids below: for example,
    // slot 9 is the send button and 7 is the email field.
    container_ = ((FrameLayout)bindings[0]);
    container_.setTag(null);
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
      // 1 is the only bit used, and executeBindings resets it to zero.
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
    viewsWithIds.put(com.dorvano.client.glasses.R.id.fields, 5);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.email_label, 6);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.email_field, 7);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.space, 8);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.send_button, 9);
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
