/*
 * Binds a row whose root is a ConstraintLayout. mapBindings fills a five-slot array, with slots 1
 * to 4 taken from the id table in the static block. The private constructor casts these slots into
 * ImageButtonRowBinding's fields. The row binds no variables, so the dirty flag only tracks
 * whether a rebind is pending, and executeBindings just clears it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class ImageTextButtonBinding extends ImageButtonRowBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	private long mDirtyFlags = -1L;
	private final ConstraintLayout mRootLayout;

	public ImageTextButtonBinding( View view ) {
		this(view, ViewDataBinding.mapBindings(null, view, 5, sIncludes, sViewsWithIds));
	}

	private ImageTextButtonBinding( View view, Object[] bindings ) {
		// The arguments follow the parent constructor, not slot order: button (3), image (1),
		// separator (4), label (2).
		super(null, view,
				( ImageButton )bindings[3],
				( ImageView )bindings[1],
				( View )bindings[4],
				( TextView )bindings[2]);
		mRootLayout = ( ConstraintLayout )bindings[0];
		mRootLayout.setTag(null);

		setRootTag(view);
		invalidateAll();
	}

	static {
		sViewsWithIds.put(R.id.image_view, 1);
		sViewsWithIds.put(R.id.text_view, 2);
		// The button's id comes from a different package's R class. It has to be the id the layout
		// actually uses, or mapBindings finds no view for slot 3.
		sViewsWithIds.put(com.swmansion.worklets.R.id.button, 3);
		sViewsWithIds.put(R.id.separator, 4);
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
			// 1 is only a nonzero marker; hasPendingBindings treats any nonzero value as pending.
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
