/*
 * Binds a rating screen with a background logo, a container, a title and good, neutral, bad and
 * skip controls, which go to the base class. The root container is kept privately. No variables
 * are bound, so a rebind only clears the dirty flag, and the constructor queues the first one.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class FeedbackRatingBinding extends ChatToolbarBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout2;

    public FeedbackRatingBinding(View view) {
        // The array has eight slots: the root at 0, and at 1 to 7 the ids from the table in the
        // static block.
        this(view, ViewDataBinding.mapBindings(null, view, 8, includes, viewsWithIds));
    }

    private FeedbackRatingBinding(View view, Object[] holderLayouts) {
        // The base order differs from slot order: after the logo (1) come bad (6), the container
        // (2), good (4), neutral (5), skip (7) and title (3).
        super(null, view, (ImageView) holderLayouts[1], (ImageButton) holderLayouts[6], (ConstraintLayout) holderLayouts[2], (ImageButton) holderLayouts[4], (ImageButton) holderLayouts[5], (TextView) holderLayouts[7], (TextView) holderLayouts[3]);
        
        rootLayout2 = (ConstraintLayout) holderLayouts[0];
        rootLayout2.setTag(null);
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
            // One set bit is enough to report pending work until executeBindings clears it.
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
        sparseIntArray.put(R.id.background_logo, 1);
        viewsWithIds.put(R.id.container, 2);
        viewsWithIds.put(R.id.title_label, 3);
        viewsWithIds.put(R.id.good_button, 4);
        viewsWithIds.put(R.id.neutral_button, 5);
        viewsWithIds.put(R.id.bad_button, 6);
        viewsWithIds.put(R.id.skip_button, 7);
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
