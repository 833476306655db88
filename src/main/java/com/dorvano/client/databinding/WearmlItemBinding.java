/*
 * Concrete binding for a list item with a name and address label, a favorite and an info button, a
 * spacer and an item button view. mapBindings fills eight slots, and the private constructor
 * passes slots 1 to 7 to the ActionHeaderBinding constructor and keeps the root RelativeLayout in
 * slot 0. The dirty-flag methods run a pass that only clears the flag.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class WearmlItemBinding extends ActionHeaderBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Seven ids map to slots 1 to 7, for example name_label to 5 and address_label to 6.
        sViewsWithIds.put(R.id.wearml_item_button, 1);
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.favorite_button, 3);
        sViewsWithIds.put(R.id.left_margin_increaser, 4);
        sViewsWithIds.put(R.id.name_label, 5);
        sViewsWithIds.put(R.id.address_label, 6);
        sViewsWithIds.put(R.id.info_button, 7);
    }
    public WearmlItemBinding(View view) {
        // Eight slots: the tagged root plus seven ids.
        this(view, ViewDataBinding.mapBindings(null, view, 8, sIncludes, sViewsWithIds));
    }

    // The layout's views are mapped once and handed to the base binding.
    private WearmlItemBinding(View view, Object[] bindings) {
        // Slots are passed in this order: address 6, container 2, favorite 3, info 7, spacer 4,
        // name 5, item button 1. The two ImageViews and the two TextViews share types, so their
        // positions must match the superclass parameters.
        super(null, view, (TextView) bindings[6], (ConstraintLayout) bindings[2], (ImageView) bindings[3],
                (ImageView) bindings[7], (Space) bindings[4], (TextView) bindings[5], (View) bindings[1]);
        RelativeLayout relativeLayout = (RelativeLayout) bindings[0];
        this.rootLayout = relativeLayout;
        // Clears the root's mapping tag, then records this binding on the root view.
        relativeLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Flag to 1 under the lock, then a rebind request.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * True until executeBindings has reset the flag.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only resets the flag, because no variables are bound.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Always false, since the layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
