/*
 * Binds a row layout with a ConstraintLayout root, two Space views and a title label. mapBindings
 * fills a four-slot array from the id table in the static block, and the private constructor hands
 * the views to AbstractSpacerBinding. No variables are bound, so executeBindings only clears the
 * pending flag that invalidateAll sets.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class RowHeightBinding extends AbstractSpacerBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	private long mDirtyFlags = -1L;
	private final ConstraintLayout mRootLayout;

	public RowHeightBinding( View view ) {
		this(view, ViewDataBinding.mapBindings(null, view, 4, sIncludes, sViewsWithIds));
	}

	private RowHeightBinding( View view, Object[] bindings ) {
		// Slot 2 (row_height) is passed before slot 1 (row_height_increaser). Both are Space, so
		// swapping them would still compile but bind the wrong views.
		super(null, view,
				( Space )bindings[2],
				( Space )bindings[1],
				( TextView )bindings[3]);
		mRootLayout = ( ConstraintLayout )bindings[0];
		mRootLayout.setTag(null);

		setRootTag(view);
		// Sets the flag to 1 and requests the first rebind.
		invalidateAll();
	}

	static {
		sViewsWithIds.put(R.id.row_height_increaser, 1);
		sViewsWithIds.put(R.id.row_height, 2);
		sViewsWithIds.put(R.id.title_label, 3);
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
