/*
 * Concrete binding for the board layout. The public constructor has ViewDataBinding.mapBindings
 * gather the views into a five-slot array, and the private constructor passes slots 1 to 4 to
 * BoardBindingBase and keeps slot 0 as the root. The dirty-flag methods then drive a binding pass
 * that only clears the flag, because the layout declares no variables.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.glasses.R;

public final class BoardViewBinding extends BoardBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to array slots. Slot 0 is not listed because mapBindings places the root there
     * by its binding tag.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set; the constructor's invalidateAll lowers it to 1, and
     * executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_area, 1);
        sViewsWithIds.put(R.id.zoomable_view_container, 2);
        sViewsWithIds.put(R.id.board_view, 3);
        sViewsWithIds.put(R.id.hud_fragment_container, 4);
    }
    public BoardViewBinding(android.view.View view) {
        // Five slots: the root plus the four ids above, so for example R.id.board_view lands in
        // bindings[3] and becomes boardView.
        this(view, ViewDataBinding.mapBindings(null, view, 5, sIncludes, sViewsWithIds));
    }

    // The layout's views are mapped once and handed to the base binding.
    private BoardViewBinding(View view, Object[] bindings) {
        super(null, view, (BoardView) bindings[3], (FrameLayout) bindings[1], (FrameLayout) bindings[4],
                (ZoomableLayout) bindings[2]);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.rootLayout = constraintLayout;
        // Clears the tag that placed the root in slot 0, now that mapping is done.
        constraintLayout.setTag(null);
        // Records this binding on the root view so it can be found from that view later.
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Sets the dirty bit under the instance lock, then asks the framework to run executeBindings
     * on a later pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Stays true from construction until the requested pass has run executeBindings.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * No variables feed any view, so a pass only resets the flag to 0.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * The layout has no variables, so every id is rejected with false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No fields are observed, so no change can mark this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
