/*
 * Concrete binding for a checkbox row. mapBindings gathers the root and two id-mapped views into a
 * three-slot array, and the private constructor passes slots 1 and 2 to CheckboxBindingBase while
 * keeping the root here. The dirty-flag methods give a binding pass with nothing to apply, because
 * the layout has no variables.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.swmansion.worklets.R;

public final class CheckboxItemBinding extends CheckboxBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The view with the checkbox id fills slot 1 and the one with text_label fills slot 2,
        // matching the casts in the private constructor.
        sViewsWithIds.put(R.id.checkbox, 1);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.text_label, 2);
    }

    public CheckboxItemBinding(View view) {
        // Three slots: the tagged root at 0, the checkbox at 1 and the label at 2.
        this(view, ViewDataBinding.mapBindings(null, view, 3, sIncludes, sViewsWithIds));
    }

    // The layout's views are mapped once and handed to the base binding.
    private CheckboxItemBinding(View view, Object[] bindings) {
        super(null, view, (CheckBox) bindings[1], (TextView) bindings[2]);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.rootLayout = constraintLayout;
        // Clears the root's mapping tag, then records this binding on the root view so it can be
        // looked up from it.
        constraintLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Flag goes to 1 under the lock, then a rebind is requested.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Nonzero means the requested pass has not yet run.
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
     * Resets the flag; there is nothing to bind.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * No variables exist, so every id returns false and none is stored.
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
