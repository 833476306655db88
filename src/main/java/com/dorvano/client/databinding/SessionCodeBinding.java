/*
 * Fills SessionNameBinding from a row layout whose root constraint layout holds a session code
 * label and a display name label. mapBindings places the root in slot 0, the code in slot 1 and
 * the name in slot 2, and the constructor hands the two labels to the superclass. No variables are
 * bound, so a rebind pass only clears the dirty flag.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class SessionCodeBinding extends SessionNameBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.session_code, 1);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.session_display_name, 2);
    }
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public SessionCodeBinding(@androidx.annotation.NonNull View root) {
        // Three slots: the root and the two mapped ids.
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 3, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private SessionCodeBinding(View root, Object[] bindings) {
        // Slot 1 goes to codeText and slot 2 to nameText; both are TextViews, so reversing them
        // would still compile but swap the two fields.
        super(null, root
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        mDirtyFlags = -1;
        // The root is held privately, and its lookup tag is cleared.
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);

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
