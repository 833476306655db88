/*
 * Concrete binding for the search list screen. mapBindings gathers the root and eight id-bearing
 * views into nine slots, and the private constructor casts slots 1 to 8 into the SearchListBinding
 * fields. The root, slot 0, is kept separately in mboundView0. The dirty-flag methods only track
 * pending rebinds, since there are no variables or observed fields.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.ActivityIndicatorView;
import com.swmansion.worklets.R;

public final class SearchListBindingImpl extends SearchListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps ids to slots 1 to 8, with slot 0 left for the root.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * The root is held here because the superclass fields do not include it.
     */
    private final ConstraintLayout mboundView0;

    private long mDirtyFlags;

    static {
        final ViewDataBinding.IncludedLayouts sIncludes_ = null;
        final SparseIntArray sViewsWithIds_ = new SparseIntArray();

        // search_bar and content come from the imported R class, while the other ids use the fully
        // qualified one, so those two constants must match the ids in the layout for their views
        // to be found.
        sViewsWithIds_.put(R.id.search_bar, 1);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.search_field, 2);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.list_view, 3);
        sViewsWithIds_.put(R.id.content, 4);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.background_logo, 5);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.label_container, 6);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.label, 7);
        sViewsWithIds_.put(com.dorvano.client.glasses.R.id.activity_indicator_view, 8);

        sViewsWithIds = sViewsWithIds_;
        sIncludes = sIncludes_;
    }

    public SearchListBindingImpl(final View root_) {
        // A slot count of 9 is the root plus the eight mapped ids.
        this(root_, ViewDataBinding.mapBindings(null, root_, 9, sIncludes, sViewsWithIds));
    }

    private SearchListBindingImpl(final View root_, final Object[] bindings) {
        // Each slot is cast to the type of the superclass parameter in its position; a mismatched
        // view class throws ClassCastException here.
        super(null, root_,
                (ActivityIndicatorView) bindings[8], // activityIndicator
                (ImageView) bindings[5], // backgroundLogo
                (ConstraintLayout) bindings[4], // contentLayout
                (TextView) bindings[7], // labelText
                (FrameLayout) bindings[6], // labelContainer
                (RecyclerView) bindings[3], // listView
                (FrameLayout) bindings[1], // searchBar
                (EditText) bindings[2]); // searchField

        mDirtyFlags = -1L;

        mboundView0 = (ConstraintLayout) bindings[0]; // parent layout
        // The root's plain tag is cleared after mapping, and setRootTag then attaches this binding
        // to the root.
        mboundView0.setTag(null);
        setRootTag(root_);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // Taking the binding's own lock keeps concurrent flag updates ordered and visible to
        // hasPendingBindings.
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
            // Execution only clears the flag; nothing is bound.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable ids exist for this layout, so every call returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
