/*
 * Concrete binding for a preferences screen. mapBindings fills four slots, and the private
 * constructor passes the activity indicator, the preference container and a wrapped top bar to
 * ActivityIndicatorBindingBase, keeping the root RelativeLayout here. invalidateAll,
 * hasPendingBindings and executeBindings cycle one dirty flag, with no variables or observed
 * fields.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import bindings.TopBarBinding;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;

public final class PrefsBinding extends ActivityIndicatorBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // topBar fills slot 1, pref_container slot 2 and activity_indicator_view slot 3.
        sViewsWithIds.put(R.id.topBar, 1);
        sViewsWithIds.put(R.id.pref_container, 2);
        sViewsWithIds.put(R.id.activity_indicator_view, 3);
    }
    public PrefsBinding(android.view.View view) {
        // Four slots: the tagged root plus three ids.
        this(view, ViewDataBinding.mapBindings(null, view, 4, sIncludes, sViewsWithIds));
    }

    // The layout's views are mapped once and handed to the base binding; the top bar is an included layout.
    private PrefsBinding(View view, Object[] bindings) {
        // Slot 1 is the root view of the included top bar, which TopBarBinding.bind wraps. When it
        // is missing, the base receives null for topBar.
        super(null, view, (ActivityIndicatorView) bindings[3], (FrameLayout) bindings[2],
                bindings[1] != null ? TopBarBinding.bind((View) bindings[1]) : null);
        RelativeLayout relativeLayout = (RelativeLayout) bindings[0];
        this.rootLayout = relativeLayout;
        // Clears the root's mapping tag, then records this binding on the root view.
        relativeLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Sets the flag under the lock and requests a pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * True until the requested pass has run.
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
     * Just resets the flag.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * The layout has no variables, so the result is false.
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
