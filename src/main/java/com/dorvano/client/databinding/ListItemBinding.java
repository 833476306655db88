/*
 * Concrete binding for a list row with an avatar, a title, a text line and a disclosure image.
 * mapBindings fills five slots, and the private constructor passes all of them, including the root
 * in slot 0, to ListItemBindingBase. The dirty-flag methods run a pass that only clears the flag.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class ListItemBinding extends ListItemBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // avatar and disclosure map to slots 1 and 4, while title and text map to slots 2 and 3.
        sViewsWithIds.put(R.id.avatar, 1);
        sViewsWithIds.put(com.swmansion.worklets.R.id.title, 2);
        sViewsWithIds.put(com.swmansion.worklets.R.id.text, 3);
        sViewsWithIds.put(R.id.disclosure, 4);
    }

    public ListItemBinding(View view) {
        // Five slots: the tagged root plus four ids.
        this(view, ViewDataBinding.mapBindings(null, view, 5, sIncludes, sViewsWithIds));
    }

    // The layout's views are mapped once and handed to the base binding.
    private ListItemBinding(View view, Object[] bindings) {
        // Slot 0, the root ConstraintLayout, goes to the base as rootLayout, so this class keeps
        // no root field of its own. Slot 2 (title) becomes titleText and slot 3 (text) becomes
        // subtitleText.
        super(null, view, (ImageView) bindings[1], (ConstraintLayout) bindings[0], (ImageView) bindings[4],
                (TextView) bindings[3], (TextView) bindings[2]);
        // Uses the base's rootLayout, which super has already assigned, to clear the root's
        // mapping tag.
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Sets the flag to 1 under the lock and requests a rebind.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Reports pending work until the requested pass clears the flag.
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
     * Nothing to apply beyond resetting the flag.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * No variables, so false for every id.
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
