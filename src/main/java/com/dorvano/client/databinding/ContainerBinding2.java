/*
 * Fills ContainerFrameBinding from a layout whose root RelativeLayout holds one FrameLayout
 * container. mapBindings places the root in slot 0 and the container in slot 1, and the
 * constructor hands the container to the superclass. No variables or observed fields exist, so
 * binding only sets and clears a single dirty bit.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class ContainerBinding2 extends ContainerFrameBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.container, 1);
    }
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout mContainer;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public ContainerBinding2(@androidx.annotation.NonNull View root) {
        // Two slots, matching the root and the single id mapped above.
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 2, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private ContainerBinding2(View root, Object[] bindings) {
        super(null, root
            , (android.widget.FrameLayout) bindings[1]
            );
        mDirtyFlags = -1;
        // The root is held privately; only the FrameLayout is made public, through the superclass.
        this.mContainer = (android.widget.RelativeLayout) bindings[0];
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
            // Setting the bit and calling requestRebind schedules a pass whose only effect is to
            // clear the bit again.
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
