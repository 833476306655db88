/*
 * Fills ListBaseBinding from a layout whose root LinearLayout includes an expert_numpad_header
 * layout and holds a list of recent session codes. mapBindings puts the root in slot 0, the
 * header's binding in slot 1 and the RecyclerView in slot 2. The header is registered as a child,
 * and rebinding, pending checks and invalidation each handle this binding's flag first and then
 * the header.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class RecentSessionCodesBinding extends ListBaseBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        // The header is included directly under the root, and its binding fills slot 1.
        sIncludes.setIncludes(0
            , new String[] {"expert_numpad_header"}
            , new int[] {1}
            , new int[] {com.dorvano.client.glasses.R.layout.expert_numpad_header});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.list_recent_session_codes, 2);
    }
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout mRootLayout;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public RecentSessionCodesBinding(@androidx.annotation.NonNull View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 3, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private RecentSessionCodesBinding(View root, Object[] bindings) {
        // The included header is passed as an EditableFieldBinding, and the calls below reach it
        // as headerBinding.
        super(null, root
            , (com.dorvano.client.databinding.EditableFieldBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        mDirtyFlags = -1;
        // Registering the header makes it pass its rebind requests up to this binding.
        setContainedBinding(headerBinding);
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }


    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(headerBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x20 is the only bit set, and any nonzero value means a pass is due.
            mDirtyFlags = 0x20L;
        }
        headerBinding.invalidateAll();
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
