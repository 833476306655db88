/*
 * Binds an email-entry layout whose root is a FrameLayout. The public constructor has mapBindings
 * walk the view tree and fill a ten-slot array, using the id-to-index table built in the static
 * block. The private constructor then casts each slot into the field it belongs to in
 * EmailFormBinding. The layout binds no variables, so the dirty flag only records whether a rebind
 * was requested, and executeBindings just clears it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class EmailEntryBinding extends EmailFormBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	private long mDirtyFlags = -1L;
	private final FrameLayout mRootLayout2;

	public EmailEntryBinding( View view ) {
		// Ten slots: index 0 is the root and indices 1 to 9 are the ids put into sViewsWithIds
		// below.
		this(view, ViewDataBinding.mapBindings(null, view, 10, sIncludes, sViewsWithIds));
	}

	private EmailEntryBinding( View view, Object[] bindings ) {
		super(view,
				( Button )bindings[9],
				( EditText )bindings[7],
				( ImageView )bindings[2],
				( LinearLayout )bindings[5],
				( Space )bindings[8],
				( TextView )bindings[6],
				( TextView )bindings[4],
				( TextView )bindings[3],
				( ConstraintLayout )bindings[1], null);
		mRootLayout2 = ( FrameLayout )bindings[0];
		// The root's tag is cleared, and setRootTag then associates this binding with the view.
		mRootLayout2.setTag(null);

		setRootTag(view);
		// Replaces the initial -1 with 1 and schedules the first rebind, so hasPendingBindings
		// reports true until executeBindings runs.
		invalidateAll();
	}

	static {
		sViewsWithIds.put(R.id.container, 1);
		sViewsWithIds.put(R.id.background_logo, 2);
		sViewsWithIds.put(R.id.title_label, 3);
		sViewsWithIds.put(R.id.text_label, 4);
		sViewsWithIds.put(R.id.fields, 5);
		sViewsWithIds.put(R.id.email_label, 6);
		sViewsWithIds.put(R.id.email_field, 7);
		sViewsWithIds.put(R.id.space, 8);
		sViewsWithIds.put(R.id.check_button, 9);
	}

	@Override
	public /* override */ void executeBindings() {
		synchronized(this) {
			mDirtyFlags = 0L;
		}		
	}

	@Override
	public /* override */ boolean hasPendingBindings() {
		synchronized(this) {
			// Any nonzero value counts as pending, including the initial -1.
			if(mDirtyFlags != 0) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public /* override */ void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 1L;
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
