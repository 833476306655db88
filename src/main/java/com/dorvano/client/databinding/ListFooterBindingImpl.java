/*
 * Concrete binding for the list-with-footer layout. mapBindings fills a seven-slot array with the
 * root and six id-bearing views, and the private constructor casts those slots into the
 * ListFooterBinding fields. The dirty-flag methods only track whether a rebind is pending, since
 * the binding has no variables or observed fields.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.glasses.R;

public final class ListFooterBindingImpl extends ListFooterBinding {

    /**
     * Null because the layout declares no included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * View id to slot map: the root takes slot 0 and the six ids take slots 1 to 6.
     */
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags;

    static {
        final ViewDataBinding.IncludedLayouts sIncludes_ = null;
        final SparseIntArray sViewsWithIds_ = new SparseIntArray();

        sViewsWithIds_.put(R.id.list_view, 1);
        sViewsWithIds_.put(R.id.footer, 2);
        sViewsWithIds_.put(R.id.done_buttons_container, 3);
        sViewsWithIds_.put(R.id.refuse_button, 4);
        sViewsWithIds_.put(R.id.accept_button, 5);
        sViewsWithIds_.put(R.id.scroll_to_bottom_button, 6);

        sViewsWithIds = sViewsWithIds_;
        sIncludes = sIncludes_;
    }

    public ListFooterBindingImpl(final View root_) {
        // The slot count of 7 is the root plus the six mapped ids.
        this(root_, ViewDataBinding.mapBindings(null, root_, 7, sIncludes, sViewsWithIds));
    }

    private ListFooterBindingImpl(final View root_, final Object[] bindings) {
        // Slots are cast to the superclass parameter types in parameter order; a view of another
        // class at a slot throws ClassCastException here.
        super(null, root_,
                (Button) bindings[5], // accept_button
                (ConstraintLayout) bindings[0], // root
                (ConstraintLayout) bindings[3], // done_buttons_container
                (LinearLayout) bindings[2], // footer
                (RecyclerView) bindings[1], // listView
                (Button) bindings[4], // refuseButton
                (ImageButton) bindings[6]); // scrollToBottomButton

        mDirtyFlags = -1L;

        // The field set from slot 0 holds the root view; its plain tag is cleared before
        // setRootTag attaches this binding to the root.
        doneButtonsContainer.setTag(null);
        setRootTag(root_);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // The flag is read and written only under the binding's own lock, so concurrent
        // invalidateAll and executeBindings calls cannot interleave.
        synchronized (this) {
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
            // Nothing is bound, so execution just clears the pending flag.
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
