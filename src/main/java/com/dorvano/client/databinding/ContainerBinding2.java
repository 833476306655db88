package com.dorvano.client.databinding;

import android.view.View;

/**
 * The root at slot 0 is a RelativeLayout. The FrameLayout handed to the base as container is slot
 * 1.
 */
public final class ContainerBinding2 extends ContainerFrameBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.m_2 sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.container, 1);
    }
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout mContainer;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public ContainerBinding2(@androidx.annotation.NonNull View root) {
        // There are two slots: the root and the container.
        this(root, androidx.databinding.o_2.o(root, 2, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private ContainerBinding2(View root, Object[] bindings) {
        super(null, root
            , (android.widget.FrameLayout) bindings[1]
            );
        // All bits stay set until m() below replaces them with 0x1.
        mDirtyFlags = -1;
        this.mContainer = (android.widget.RelativeLayout) bindings[0];
        this.mContainer.setTag(null);

        r(root);
        m();
    }


    @Override
    public final void h() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean l() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public final void m() {
        synchronized(this) {
            // This is an assignment, not an OR, so earlier bits are dropped.
            mDirtyFlags = 0x1L;
        }
        p();
    }

    
}
