/*
 * Binds a card inside a frame: a container with a background logo, a title, a text label, a spacer
 * and an image. These views go to the base class, while the frame root stays private. With no
 * variables, binding only clears the dirty flag, and the constructor queues the first rebind.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class ImageTextCardBinding extends BackgroundLogoBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    private long mDirtyFlags = -1L;
    private final FrameLayout rootLayout;

    public ImageTextCardBinding(View view) {
        // The array has seven slots: the frame root at 0, and at 1 to 6 the ids listed in the
        // static block.
        this(view, ViewDataBinding.mapBindings(null, view, 7, includes, viewsWithIds));
    }

    private ImageTextCardBinding(View view, Object[] holderLayouts) {
        // In base order these are the logo (2), container (1), image (6), spacer (5), text (4) and
        // title (3).
        super(null, view, (ImageView) holderLayouts[2], (ConstraintLayout) holderLayouts[1], (ImageView) holderLayouts[6], (Space) holderLayouts[5], (TextView) holderLayouts[4], (TextView) holderLayouts[3]);
        
        rootLayout = (FrameLayout) holderLayouts[0];
        rootLayout.setTag(null);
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
            // Setting bit 1 makes hasPendingBindings report true until the next executeBindings.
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
        // The slot numbers set here must match the indexes the constructor casts.
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.container, 1);
        viewsWithIds.put(R.id.background_logo, 2);
        viewsWithIds.put(R.id.title_label, 3);
        viewsWithIds.put(R.id.text_label, 4);
        viewsWithIds.put(R.id.space, 5);
        viewsWithIds.put(R.id.image_view, 6);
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
