/*
 * Binds an expert sign-in layout. mapBindings fills a five-slot array, and the constructor hands
 * the indicator, submit button, email field and page title to AbstractExpertFormBinding. setEmail
 * and setActivity store a value and OR a bit into mDirtyFlags before requesting a rebind.
 * executeBindings snapshots and clears those bits under the lock, then attaches the click listener
 * and text watcher and pushes the email into the field. onViewClicked, the ViewClickCallback entry
 * point, either shows an alert for an empty email or asks ExpertCoreManager for password recovery.
 */
package com.dorvano.client.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dorvano.client.generated.callback.ViewClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutMarker;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.activities.ExpertSignInBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.syvonia.jfkit.data.Blocks;


public final class ExpertSignInBinding2 extends AbstractExpertFormBinding
		implements ViewClickCallback {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	/**
	 * Passed to setTextWatcher as the inverse-binding listener for the email field.
	 */
	private androidx.databinding.InverseBindingListener mTextListener = new EmailTextWatcher(this);

	private long mDirtyFlags = -1L;
	private final View.OnClickListener mClickListener;
	private final RelativeLayout mRootLayout;

	public ExpertSignInBinding2( View view ) {
		// Only pageTitle (3) and the indicator (4) are located through sViewsWithIds. The email
		// field (1), submit button (2) and root (0) are filled by mapBindings from their tags,
		// which the constructor then clears.
		this(view, ViewDataBinding.mapBindings(null, view, 5, sIncludes, sViewsWithIds));
	}

	private ExpertSignInBinding2( View view, Object[] bindings ) {
		super(null, view,
				( ActivityIndicatorView )bindings[4],
				( Button )bindings[2],
				( EditText )bindings[1],
				( TextView )bindings[3]);
		submitButton.setTag(null);
		emailField.setTag(null);
		mRootLayout = ( RelativeLayout )bindings[0];
		mRootLayout.setTag(null);

		setRootTag(view);
		// Created before invalidateAll, so the first executeBindings, run for flag 4, has a
		// listener to attach.
		mClickListener = new ViewClickListener(this, 1);
		// Replaces the initial -1 with 4, the bit that makes executeBindings attach the listeners.
		invalidateAll();
	}

	static {
		sViewsWithIds.put(R.id.pageTitle, 3);
		sViewsWithIds.put(R.id.activity_indicator_view, 4);
	}

	@Override
	public /* override */ final void onViewClicked( View view, int viewId ) {
		// The fields are read into locals once, so the whole handler works with one email and one
		// activity.
		String email = this.email;
		LayoutMarker activity = this.activity;
		// If no activity has been set, a click does nothing.
		if( activity != null ) {
			// The activity given to setActivity must be an ExpertSignInActivity; any other
			// LayoutMarker throws ClassCastException here.
			ExpertSignInActivity signInActivity = ( ExpertSignInActivity )activity;
			// TextUtils.isEmpty treats null and "" alike, so an email that was never set also
			// produces the missing-data alert.
			if( TextUtils.isEmpty(email) ) {
				AlertDialog.Builder alert = new AlertDialog.Builder( signInActivity );
				alert.setTitle( R.string.error_general_description );
				alert.setMessage( R.string.error_general_failure_reason_missing_data );
				alert.setPositiveButton( R.string.general_ok, null );
				alert.create().show();
			} else {
				ExpertCoreManager.getInstance().requestPasswordRecovery(
						email, new Blocks.SimpleCompletion(
								new ExpertSignInBlock( signInActivity, 1 ), null ) );
			}
		}
	}

	@Override
	public /* override */ final void executeBindings() {
		long dirtyFlags;
		synchronized(this) {
			// Snapshot and clear under the lock, so a setter running meanwhile leaves its bit for
			// the next pass instead of losing it.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}

		String email = this.email;
		// Mask 5 is bits 1 and 4. After setEmail alone the flags are 1: 1 & 5 = 1, so the text is
		// set, while 1 & 4 = 0, so the listeners are not reattached.
		long dirtyFlags1 = dirtyFlags & 5L;
		// Only invalidateAll sets bit 4, so the listeners are attached on the first bind and on
		// each re-invalidation, not on every email change.
		if( ( dirtyFlags & 4L ) != 0L ) {
			submitButton.setOnClickListener(mClickListener);
			TextViewBindingAdapter.setTextWatcher(emailField, null, null, null, mTextListener);
		}

		if( dirtyFlags1 != 0L ) {
			TextViewBindingAdapter.setText(emailField, email);
		}
	}

	@Override
	public /* override */ final boolean hasPendingBindings() {
		synchronized(this) {
			if(mDirtyFlags != 0) {
				return true;
			}
		}

		return false;
	}

	@Override
	public /* override */ final void invalidateAll() {
		synchronized(this) {
			// Assigning 4 instead of OR-ing drops any pending 1 or 2 bits. The email text is still
			// refreshed, because 4 falls inside mask 5.
			mDirtyFlags = 4L;
		}

		requestRebind();
	}

	@Override
	public final void setActivity( LayoutMarker activity ) {
		this.activity = activity;

		synchronized(this) {
			// Bit 2 marks an activity change.
			mDirtyFlags |= 2L;
		}

		notifyChange();
		requestRebind();
	}

	public final void setEmail( final String email ) {
		this.email = email;

		synchronized(this) {
			// Bit 1 makes the next executeBindings copy this value into the email field.
			mDirtyFlags |= 1L;
		}

		notifyChange();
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
