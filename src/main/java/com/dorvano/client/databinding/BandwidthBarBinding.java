/*
 * Binds the bandwidth bar layout, whose root is a ConstraintLayout. mapBindings fills a five-slot
 * array, with the root at 0 and the four ids at 1 to 4. The private constructor casts the slots in
 * the order the base class expects. No variables exist, so executeBindings only clears the pending
 * flag that invalidateAll sets.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class BandwidthBarBinding extends BandwidthBarBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.filled_area, 1);
        sViewsWithIds.put(R.id.empty_area, 2);
        sViewsWithIds.put(R.id.bandwidth_divider_left, 3);
        sViewsWithIds.put(R.id.bandwidth_divider_right, 4);
    }

    public BandwidthBarBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 5, sIncludes, sViewsWithIds));
    }

    private BandwidthBarBinding(View root, Object[] bindings) {
        // Argument order differs from slot order: slots 3 and 4 are the left and right dividers,
        // slot 2 is the empty area and slot 1 is the filled Space.
        super(null, root, (View) bindings[3], (View) bindings[4], (View) bindings[2], (Space) bindings[1]);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        setRootTag(root);
        // Marks the binding dirty and schedules a first rebind, so hasPendingBindings reports true
        // until executeBindings runs.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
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
