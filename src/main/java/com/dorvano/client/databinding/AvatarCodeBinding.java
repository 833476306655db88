/*
 * Binds a card layout of avatar, title, more button, text, share button and code views to the
 * fields of CustomerCardBaseBinding. The public constructor scans the root view once through
 * mapBindings, then passes the views it found to the superclass by slot index. The class holds no
 * variables or observed fields, so its dirty flag only records that a rebind was requested, and
 * executeBindings just clears it.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class AvatarCodeBinding extends CustomerCardBaseBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is the root, so the eleven
        // slots run from 0 to 10.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.avatar_container, 1);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.avatar, 2);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.guideline, 3);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.title_container, 4);
        sViewsWithIds.put(com.swmansion.worklets.R.id.title, 5);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.more_button, 6);
        sViewsWithIds.put(com.swmansion.worklets.R.id.text, 7);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.code_container, 8);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.share_button, 9);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.code, 10);
    }
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public AvatarCodeBinding(@androidx.annotation.NonNull View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 11, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private AvatarCodeBinding(View root, Object[] bindings) {
        // Each cast must match the view type in the layout, or construction throws
        // ClassCastException; the avatar at slot 2 is passed first because it follows the
        // superclass parameter order.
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
        mDirtyFlags = -1;
        // Clears the tag that mapBindings matched on, so the view's tag is free for other use.
        this.bottomContainer.setTag(null);

        setRootTag(root);
        // Marks the binding dirty and schedules the first binding pass.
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
            // Bit 1 is the only flag, and any nonzero value makes hasPendingBindings return true.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables exist, so every id is reported as not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
