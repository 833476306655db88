/*
 * Binds the company selection layout, whose root ConstraintLayout also becomes the root field of
 * ButtonsBaseBinding. mapBindings fills seven slots: the root at 0, the title and text at 1 and 2,
 * and the company button, queue button, space and chat button at 3 to 6. Nothing is data-bound, so
 * the dirty flag only records a pending rebind.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.swmansion.worklets.R;

public final class CompanySelectionBinding extends ButtonsBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The title and text ids are taken from com.swmansion.worklets.R and the others from the
        // app's R class. Every slot number here must match the index read in the private
        // constructor.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.text, 2);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.company_selection_button, 3);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.queue_button, 4);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.buttons_space, 5);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.chat_button, 6);
    }

    public CompanySelectionBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 7, sIncludes, sViewsWithIds));
    }

    private CompanySelectionBinding(View root, Object[] bindings) {
        super(null, root, (Space) bindings[5], (Button) bindings[6], (Button) bindings[3], (ConstraintLayout) bindings[0], (Button) bindings[4], (TextView) bindings[2], (TextView) bindings[1]);
        // root here is the inherited field filled from slot 0, not the constructor parameter,
        // though both refer to the layout root.
        this.root.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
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
