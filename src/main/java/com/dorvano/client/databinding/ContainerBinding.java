/*
 * Binds a layout whose RelativeLayout root wraps the FrameLayout container. mapBindings fills two
 * slots, with the root at 0 and the container at 1. The binding has no variables, so its methods
 * only manage the pending-rebind flag.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class ContainerBinding extends ContainerBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout containerLayout;
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
    }

    public ContainerBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 2, sIncludes, sViewsWithIds));
    }

    private ContainerBinding(View root, Object[] bindings) {
        super(null, root, (FrameLayout) bindings[1]);
        containerLayout = (RelativeLayout) bindings[0];
        // The root's tag is cleared here, and setRootTag below then attaches this binding to the
        // root view.
        containerLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There is nothing to push to the views; clearing the flag is what makes
            // hasPendingBindings return false afterwards.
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
