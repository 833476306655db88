/*
 * Binds a labelled input layout to two nullable strings, email and password, held in the base
 * class. Each setter stores its value, sets its own dirty bit and requests a rebind.
 * executeBindings then writes only the views whose own bit, or the full-invalidation bit, is set.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class LoginFieldsBinding
  extends EditableFieldBinding
{
  private long dirtyFlags_ = -1L;
  
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
  private static final android.util.SparseIntArray viewsWithIds = null;
  
  public LoginFieldsBinding(@NonNull View view)
  {
    // There is no id map, so all three slots (0 the layout, 1 the label, 2 the input) are found by
    // tag.
    this(view, mapBindings(null, view, 3, includedLayouts, viewsWithIds));
  }

  // bindings holds the views found in the layout, by binding index
  private LoginFieldsBinding(View view, Object[] bindings)
  {
    super(null, view, (EditText)bindings[2], (LinearLayout)bindings[0], (TextView)bindings[1]);
    inputField.setTag(null);
    inputLayout.setTag(null);
    labelView.setTag(null);
    setRootTag(view);
    invalidateAll();
  }
  

  /**
   * {@inheritDoc}
   */
  @Override
  public void executeBindings()
  {
    long dirtyFlags = 0L;
    synchronized (this) {
      dirtyFlags = dirtyFlags_;
      dirtyFlags_ = 0L;
    }
    // The fields are read after the snapshot, so each written view gets the latest value even if a
    // setter ran just before.
    String passwordValue = password;
    String emailValue = email;
    


    // Bits: 0x1 is password, 0x2 email and 0x4 full invalidation; mask 0x5 covers password or
    // full, and 0x6 covers email or full. After setEmail alone the flags are 2, so 2 & 0x5 is 0
    // and only labelView is written.
    if ((dirtyFlags & 0x5) != 0L)
    {


      TextViewBindingAdapter.setText(inputField, passwordValue);
    }
    
    if ((dirtyFlags & 0x6) != 0L)
    {


      TextViewBindingAdapter.setText(labelView, emailValue);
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
      dirtyFlags_ = 4L;
    }
    requestRebind();
  }
  
  @Override
  public void setEmail(@Nullable String Email)
  {
    email = Email;
    synchronized (this) {
      dirtyFlags_ |= 0x2;
    }
    notifyChange();
    super.requestRebind();
  }
  
  @Override
  public void setPassword(@Nullable String Password)
  {
    password = Password;
    synchronized (this) {
      dirtyFlags_ |= 0x1;
    }
    notifyChange();
    super.requestRebind();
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
