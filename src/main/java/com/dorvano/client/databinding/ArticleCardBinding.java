/*
 * Binds a card layout whose root container, image and two labels are found once by id and exposed
 * through the inherited fields. It declares no variables, so binding only clears a dirty flag. The
 * constructor maps the view tree, hands the views to the base class and queues the first rebind.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class ArticleCardBinding extends ImageAuthorBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    private long mDirtyFlags = -1L;

    public ArticleCardBinding(View view) {
        // mapBindings fills a 4-slot array: slot 0 holds the root container, and slots 1 to 3 hold
        // the views whose ids are listed in viewsWithIds.
        this(view, ViewDataBinding.mapBindings(null, view, 4, includes, viewsWithIds));
    }

    private ArticleCardBinding(View view, Object[] holderLayouts) {
        // Slot 2, the author label, becomes titleView, and slot 3, the text label, becomes
        // subtitleView.
        super(null, view, (TextView) holderLayouts[2], (ConstraintLayout) holderLayouts[0], (ImageView) holderLayouts[1], (TextView) holderLayouts[3]);
        
        containerLayout.setTag(null);
        setRootTag(view);
        
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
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
        sparseIntArray.put(R.id.image_view, 1);
        viewsWithIds.put(R.id.author_label, 2);
        viewsWithIds.put(R.id.text_label, 3);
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
