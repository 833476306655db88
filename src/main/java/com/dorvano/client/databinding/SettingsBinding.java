/*
 * Binds the settings layout: a FrameLayout holding a server host field, three radio groups
 * (privacy, ARCore and see-through mode), a save button and an activity indicator. The public
 * constructor has mapBindings fill a 22-slot array, with slot 0 as the root and slots 1 to 21
 * coming from the id table in the static block. The private constructor casts each slot into the
 * order AbstractExpertRadioFormBinding expects. No variables are bound, so the dirty flag only
 * signals a pending rebind, and executeBindings clears it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;

public final class SettingsBinding extends AbstractExpertRadioFormBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	private long mDirtyFlags = -1L;
	private final FrameLayout mRootLayout;

	public SettingsBinding( View view ) {
		// 22 is one more than the highest index in sViewsWithIds, because index 0 is the root.
		this(view, ViewDataBinding.mapBindings(null, view, 22, sIncludes, sViewsWithIds));
	}

	private SettingsBinding( View view, Object[] bindings ) {
		// The arguments follow the parent constructor, not slot order. The ARCore group (12) is
		// followed by disabled (14) and then enabled (13). The privacy group (8) sits between
		// allowed (9) and denied (10). Casting a slot to the wrong widget type throws
		// ClassCastException during construction.
		super(null, view,
				( ActivityIndicatorView )bindings[21],
				( RadioGroup )bindings[12],
				( RadioButton )bindings[14],
				( RadioButton )bindings[13],
				( TextView )bindings[11],
				( ImageView )bindings[2],
				( ConstraintLayout )bindings[1],
				( LinearLayout )bindings[4],
				( RadioButton )bindings[9],
				( RadioGroup )bindings[8],
				( RadioButton )bindings[10],
				( TextView )bindings[7],
				( Button )bindings[20],
				( RadioGroup )bindings[16],
				( RadioButton )bindings[18],
				( RadioButton )bindings[17],
				( TextView )bindings[15],
				( EditText )bindings[6],
				( TextView )bindings[5],
				( Space )bindings[19],
				( TextView )bindings[3]);
		mRootLayout = ( FrameLayout )bindings[0];
		mRootLayout.setTag(null);

		setRootTag(view);
		invalidateAll();
	}

	static {
		// Each id maps to a fixed slot index that the casts in the private constructor rely on, so
		// renumbering here requires changing those casts to match.
		sViewsWithIds.put(R.id.container, 1);
		sViewsWithIds.put(R.id.background_logo, 2);
		sViewsWithIds.put(R.id.title_label, 3);
		sViewsWithIds.put(R.id.fields, 4);
		sViewsWithIds.put(R.id.server_host_label, 5);
		sViewsWithIds.put(R.id.server_host_field, 6);
		sViewsWithIds.put(R.id.privacy_label, 7);
		sViewsWithIds.put(R.id.privacy_buttons, 8);
		sViewsWithIds.put(R.id.privacy_allowed_button, 9);
		sViewsWithIds.put(R.id.privacy_denied_button, 10);
		sViewsWithIds.put(R.id.arcore_label, 11);
		sViewsWithIds.put(R.id.arcore_buttons, 12);
		sViewsWithIds.put(R.id.arcore_enabled_button, 13);
		sViewsWithIds.put(R.id.arcore_disabled_button, 14);
		sViewsWithIds.put(R.id.seethrough_mode_label, 15);
		sViewsWithIds.put(R.id.seethrough_mode_buttons, 16);
		sViewsWithIds.put(R.id.seethrough_mode_enabled_button, 17);
		sViewsWithIds.put(R.id.seethrough_mode_disabled_button, 18);
		sViewsWithIds.put(R.id.space, 19);
		sViewsWithIds.put(R.id.save_button, 20);
		sViewsWithIds.put(R.id.activity_indicator_view, 21);
	}

	@Override
	public /* override */ final void executeBindings() {
		synchronized(this) {
			mDirtyFlags = 0L;
		}
	}

	@Override
	public /* override */ final boolean hasPendingBindings() {
		synchronized(this) {
			// Any nonzero value counts as pending, including the initial -1.
			if(mDirtyFlags != 0) {
				return true;
			}
		}

		return false;
	}

	@Override
	public /* override */ final void invalidateAll() {
		synchronized(this) {
			// The only nonzero value ever assigned after construction; it schedules the empty
			// rebind.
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
