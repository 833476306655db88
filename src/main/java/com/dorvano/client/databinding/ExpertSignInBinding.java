/*
 * Binds the expert sign-in screen and sends Google button clicks to password recovery.
 * Construction maps seven slots and creates a ViewClickListener with this binding as its callback.
 * It then invalidates, so the first executeBindings attaches that listener to the Google button.
 * setActivity stores the LayoutMarker that onViewClicked later casts to ExpertSignInActivity; a
 * click before then is ignored.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.generated.callback.ViewClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutMarker;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.fragments.expert.ExpertSignInPasswordRecoveryFragment;

public class ExpertSignInBinding extends AbstractExpertSignInBinding implements ViewClickCallback
{
  private final RelativeLayout rootLayout_;
  
  @Nullable
  private final View.OnClickListener clickListener;
  private long dirtyFlags_ = -1L;
  
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
  
  private static final android.util.SparseIntArray viewsWithIds;
  
  static
  {
    includedLayouts = null;
    viewsWithIds = new android.util.SparseIntArray();
    // Slot 1, the Google button, and slot 0, the root, have no entry here; mapBindings finds them
    // by tag, which the constructor then clears.
    viewsWithIds.put(com.dorvano.client.glasses.R.id.pageTitle, 2);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.email_field, 3);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.password_field, 4);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.sign_in_button, 5);
    viewsWithIds.put(com.dorvano.client.glasses.R.id.activity_indicator_view, 6);
  }
  
  public ExpertSignInBinding(@NonNull View view)
  {
    this(view, mapBindings(null, view, 7, includedLayouts, viewsWithIds));
  }

  // bindings holds the views found in the layout, by binding index
  private ExpertSignInBinding(View view, Object[] bindings)
  {
    super(null, view, (ActivityIndicatorView)bindings[6], (EditText)bindings[3], (TextView)bindings[2], (EditText)bindings[4], (Button)bindings[1], (Button)bindings[5]);
    






    rootLayout_ = ((RelativeLayout)bindings[0]);
    rootLayout_.setTag(null);
    googleButton.setTag(null);
    setRootTag(view);
    


    // Created once with id 1 and kept in a final field, so each rebind attaches the same listener
    // instance.
    clickListener = new ViewClickListener(this, 1);
    invalidateAll();
  }
  
  @Override
  public void onViewClicked(View view, int sourceViewId)
  {
    // Read at click time, so a marker set after binding takes effect without reattaching the
    // listener.
    LayoutMarker activity = this.activity;
    if (activity == null) {
      return;
    }
    
    // Throws ClassCastException if the marker is any other LayoutMarker type.
    ExpertSignInActivity InActivity = 
      (ExpertSignInActivity)activity;
    ExpertSignInPasswordRecoveryFragment fragment0 = 


      (ExpertSignInPasswordRecoveryFragment)InActivity.getHost().recoveryFragment.get();
    // Pushes the host's recovery fragment onto the activity's back stack; view and sourceViewId
    // are not consulted.
    InActivity.backStack.push(fragment0);
  }
  
  @Override
  public void executeBindings() {
    long dirtyFlags = 0L;
    synchronized (this) {
      // Snapshots and clears the flags under the lock, so a setter that races with this pass marks
      // bits for the next pass instead of losing them.
      dirtyFlags = dirtyFlags_;
      dirtyFlags_ = 0L;
    }
    
    View.OnClickListener clickListener = null;
    


    // Only bit 0x2, set by invalidateAll, attaches the listener; the 0x1 bit from setActivity
    // changes no view here. Example: after construction the flags are 2, so 2 & 0x2 is nonzero and
    // the Google button gets the listener.
    if ((dirtyFlags & 0x2) != 0L)
    {

      clickListener = this.clickListener;
    }
    



    if ((dirtyFlags & 0x2) != 0L)
    {


      googleButton.setOnClickListener(clickListener);
    }
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags_ != 0L) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags_ = 2L;
    }
    requestRebind();
  }
  
  @Override
  public void setActivity(@Nullable LayoutMarker Activity) { activity = Activity;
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
