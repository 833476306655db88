package com.dorvano.client.databinding;

import android.view.View;

/**
 * Binding for a layout with eleven view slots and no included layouts. Only the constructor and
 * m() ever set mDirtyFlags, and only h() clears it.
 */
public final class AvatarCodeBinding extends CustomerCardBaseBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.m_2 sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each index here must match the cast of the same bindings slot in the private
        // constructor. Slot 0 is the root and has no entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.avatar_container, 1);
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.avatar, 2);
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.guideline, 3);
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.title_container, 4);
        // This id and the one at index 7 come from a different R class than the rest. Only the
        // index ties them to a slot.
        sViewsWithIds.put(com.swmansion.worklets.R.id.title, 5);
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.more_button, 6);
        sViewsWithIds.put(com.swmansion.worklets.R.id.text, 7);
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.code_container, 8);
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.share_button, 9);
        sViewsWithIds.put(com.dorvano.client.glasses.R.ResourceIds.code, 10);
    }
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public AvatarCodeBinding(@androidx.annotation.NonNull View root) {
        // 11 is one more than the highest index above, which is 10. A new view needs a new index
        // and a larger count.
        this(root, androidx.databinding.o_2.o(root, 11, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private AvatarCodeBinding(View root, Object[] bindings) {
        super(null, root
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            );
        // With all bits set, l() reports pending work until m() replaces this value below.
        mDirtyFlags = -1;
        this.rootLayout.setTag(null);

        r(root);
        m();
    }


    @Override
    public final void h() {
        // The flags are cleared under the same lock that l() and m() use.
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
            // This assigns rather than ORs, so any earlier bits are replaced by 0x1.
            mDirtyFlags = 1L;
        }
        p();
    }

    
}
