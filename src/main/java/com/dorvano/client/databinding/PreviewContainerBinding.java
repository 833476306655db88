/*
 * Concrete binding for a preview layout whose root is a ConstraintLayout holding one
 * RelativeLayout. mapBindings returns two slots: slot 1 goes to the RelativeRootBinding
 * constructor, and slot 0, the root, is kept in mboundView0. The dirty-flag methods only track
 * pending rebinds, since there are no variables or observed fields.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class PreviewContainerBinding extends RelativeRootBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps the single id to slot 1; slot 0 is reserved for the root.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * The root is held here because the superclass constructor takes only the slot-1 view.
     */
    private final ConstraintLayout mboundView0;

    private long mDirtyFlags;

    static {
        final ViewDataBinding.IncludedLayouts sIncludes_ = null;
        final SparseIntArray sViewsWithIds_ = new SparseIntArray();

        sViewsWithIds_.put(R.id.preview_container, 1);

        sViewsWithIds = sViewsWithIds_;
        sIncludes = sIncludes_;
    }

    public PreviewContainerBinding(final View root_) {
        // A slot count of 2 is the root plus the one mapped id.
        this(root_, ViewDataBinding.mapBindings(null, root_, 2, sIncludes, sViewsWithIds));
    }

    private PreviewContainerBinding(final View root_, final Object[] bindings) {
        // A non-RelativeLayout view at slot 1 makes this cast throw ClassCastException.
        super(null, root_, (RelativeLayout) bindings[1]);

        mDirtyFlags = -1L;

        mboundView0 = (ConstraintLayout) bindings[0];
        // The root's plain tag is cleared after mapping, and setRootTag then attaches this binding
        // to the root.
        mboundView0.setTag(null);
        setRootTag(root_);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Writing 1 under the lock marks a rebind pending, and requestRebind schedules it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Execution only clears the flag, since there are no expressions to bind.
            mDirtyFlags = 0L;
        }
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
