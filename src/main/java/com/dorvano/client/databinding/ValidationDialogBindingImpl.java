/*
 * Concrete binding for the validation dialog layout. mapBindings fills nine slots: the root
 * FrameLayout and eight id-bearing views. The private constructor casts slots 1 to 8 into the
 * ValidationDialogBinding fields and keeps the root in mboundView0. The dirty-flag methods only
 * track pending rebinds, since the binding has no variables or observed fields.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.swmansion.worklets.R;

public final class ValidationDialogBindingImpl extends ValidationDialogBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps ids to slots 1 to 8; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * The root FrameLayout is kept here because the superclass has no field for it.
     */
    private final FrameLayout mboundView0;

    private long mDirtyFlags;

    static {
        final ViewDataBinding.IncludedLayouts sIncludes_ = null;
        final SparseIntArray sViewsWithIds_ = new SparseIntArray();

        // The content id comes from the imported R class, while the rest use the fully qualified
        // one, so that constant must match the layout's id for slot 1 to be filled.
        sViewsWithIds_.put(R.id.content, 1);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.container, 2);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.background_logo, 3);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.title_label, 4);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.text_label, 5);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.space, 6);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.validate_button, 7);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.check_button, 8);

        sViewsWithIds = sViewsWithIds_;
        sIncludes = sIncludes_;
    }

    public ValidationDialogBindingImpl(final View root_) {
        // A slot count of 9 is the root plus the eight mapped ids.
        this(root_, ViewDataBinding.mapBindings(null, root_, 9, sIncludes, sViewsWithIds));
    }

    private ValidationDialogBindingImpl(final View root_, final Object[] bindings) {
        // Each slot is cast to the type of the superclass parameter in that position, so the view
        // found for each id must have that class or construction fails with ClassCastException.
        super(null, root_,
                (ImageView) bindings[3], // background_logo
                (TextView) bindings[8], //check_button
                (ConstraintLayout) bindings[2], // container
                (LinearLayout) bindings[1], // content
                (Space) bindings[6], // space
                (TextView) bindings[5], //text_label
                (TextView) bindings[4], // title_label
                (Button) bindings[7]);//validate_button

        mDirtyFlags = -1L;

        mboundView0 = (FrameLayout) bindings[0];
        // The root's plain tag is cleared after mapping, and setRootTag then attaches this binding
        // to the root.
        mboundView0.setTag(null);
        setRootTag(root_);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Under the lock, a value of 1 marks a rebind as pending before requestRebind
            // schedules it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so execution only resets the flag to 0.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
