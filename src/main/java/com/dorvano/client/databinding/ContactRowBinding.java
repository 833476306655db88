/*
 * Fills ContactItemBinding from a row layout whose root is a FrameLayout. mapBindings finds the
 * four views with ids and puts them in slots 1 to 4, and the constructor passes them on in the
 * superclass's parameter order. With no variables, the dirty flag only marks that a pass is
 * pending, and executeBindings clears it.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class ContactRowBinding extends ContactItemBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.delete_button, 1);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.labels, 2);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.name_label, 3);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.email_label, 4);
    }
    @androidx.annotation.NonNull
    private final android.widget.FrameLayout mContainer;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public ContactRowBinding(@androidx.annotation.NonNull View root) {
        // Five slots: the root at slot 0 plus the four mapped ids.
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 5, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private ContactRowBinding(View root, Object[] bindings) {
        // Arguments follow the superclass order, so the email label comes from slot 4 even though
        // it is passed second.
        super(null, root
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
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
            // Any nonzero value marks pending work; 0x1 is the only bit used.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Nothing is bound through variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
