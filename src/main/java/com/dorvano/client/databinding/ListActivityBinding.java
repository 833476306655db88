/*
 * Fills ActivityListBinding from a layout whose root FrameLayout holds a RecyclerView list and an
 * activity indicator view. mapBindings puts the root in slot 0, the list in slot 1 and the
 * indicator in slot 2, and the constructor passes the last two to the superclass. No variables are
 * bound, so each rebind pass only clears the dirty flag.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class ListActivityBinding extends ActivityListBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.list_view, 1);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.activity_indicator_view, 2);
    }
    @androidx.annotation.NonNull
    private final android.widget.FrameLayout mContainer;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public ListActivityBinding(@androidx.annotation.NonNull View root) {
        // Three slots: the root plus the two mapped ids.
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 3, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private ListActivityBinding(View root, Object[] bindings) {
        // The indicator is passed first, matching the superclass parameters, even though it has
        // the higher slot.
        super(null, root
            , (com.dorvano.client.layout.ActivityIndicatorView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        mDirtyFlags = -1;
        // The root is held privately, and its lookup tag is cleared.
        this.mContainer = (android.widget.FrameLayout) bindings[0];
        this.mContainer.setTag(null);

        setRootTag(root);
        invalidateAll();
    }


    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only flag; hasPendingBindings reports true until executeBindings resets
            // it to zero.
            mDirtyFlags = 0x1L;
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
