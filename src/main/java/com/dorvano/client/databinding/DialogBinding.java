/*
 * Binds a popup layout with a background logo, a container, title, message and company labels and
 * a close button. These views go to the base class, while the root container is kept privately. No
 * variables are held, so a rebind only resets the dirty flag; the constructor queues the first
 * one.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class DialogBinding extends PopupBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    public DialogBinding(View view) {
        // The array has seven slots: the root at 0, and at 1 to 6 the ids registered in the static
        // block.
        this(view, ViewDataBinding.mapBindings(null, view, 7, includes, viewsWithIds));
    }

    private DialogBinding(View view, Object[] holderLayouts) {
        // Arguments follow the base constructor's order, not slot order: slot 6 is the close
        // button, 5 the company label, 4 the message and 3 the title.
        super(null, view, (ImageView) holderLayouts[1], (ImageButton) holderLayouts[6], (TextView) holderLayouts[5], (RelativeLayout) holderLayouts[2], (TextView) holderLayouts[4], (TextView) holderLayouts[3]);
        
        rootLayout = (ConstraintLayout) holderLayouts[0];
        // Clearing the root's tag removes the binding tag used to find it, and setRootTag then
        // stores this binding on the root view so it can be looked up from there.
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
        viewsWithIds.put(R.id.message_label, 4);
        viewsWithIds.put(R.id.company_label, 5);
        viewsWithIds.put(R.id.close_button, 6);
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
