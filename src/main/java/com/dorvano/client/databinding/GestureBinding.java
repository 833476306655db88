/*
 * Concrete binding for a gesture layout. mapBindings puts the root RelativeLayout in slot 0 and
 * the container and gesture views in slots 1 and 2, and the private constructor hands the latter
 * two to GestureBindingBase. invalidateAll, hasPendingBindings and executeBindings cycle one dirty
 * flag, and no variables or fields take part.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class GestureBinding extends GestureBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // container_view fills slot 1 and is cast to FrameLayout; gesture_view fills slot 2 and is
        // kept as a plain View.
        sViewsWithIds.put(R.id.container_view, 1);
        sViewsWithIds.put(R.id.gesture_view, 2);
    }

    public GestureBinding(View view) {
        // Three slots: the root plus the two ids above.
        this(view, ViewDataBinding.mapBindings(null, view, 3, sIncludes, sViewsWithIds));
    }

    // The layout's views are mapped once and handed to the base binding.
    private GestureBinding(View view, Object[] bindings) {
        super(null, view, (FrameLayout) bindings[1], (View) bindings[2]);
        RelativeLayout relativeLayout = (RelativeLayout) bindings[0];
        this.rootLayout = relativeLayout;
        // Clears the root's mapping tag and then records this binding on the root view.
        relativeLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Marks the binding dirty under the lock and schedules a pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * True until executeBindings has cleared the flag.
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
     * Only resets the flag, because nothing is bound from variables.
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
