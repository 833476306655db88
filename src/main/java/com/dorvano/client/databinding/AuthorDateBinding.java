/*
 * Binds a layout with an author label, a date label and a status image, which the base class holds
 * as subtitle, title and icon. The root container is kept privately. With no bound variables, a
 * rebind only clears the dirty flag, and the constructor queues the first one.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class AuthorDateBinding extends TitledImageBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    public AuthorDateBinding(View view) {
        // The array has four slots: the root at 0, and at 1 to 3 the ids registered in the static
        // block.
        this(view, ViewDataBinding.mapBindings(null, view, 4, includes, viewsWithIds));
    }

    private AuthorDateBinding(View view, Object[] holderLayouts) {
        // Following the base constructor's parameter order, slot 1 (author) fills subtitleView,
        // slot 2 (date) fills titleView and slot 3 fills iconView.
        super(null, view, (TextView) holderLayouts[1], (TextView) holderLayouts[2], (ImageView) holderLayouts[3]);
        
        rootLayout = (ConstraintLayout) holderLayouts[0];
        rootLayout.setTag(null);
        setRootTag(view);
        
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so a rebind only marks the binding clean.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.author_label, 1);
        viewsWithIds.put(R.id.date_label, 2);
        viewsWithIds.put(R.id.status_image, 3);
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
