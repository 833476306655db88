/*
 * Binds the call screen layout. Its ConstraintLayout root holds a docked preview area with a
 * camera icon, two indicator layouts, fragment containers for a barcode scanner and a HUD, and a
 * zoomable container with a board view. mapBindings fills ten slots, with the root at 0 and the
 * nine ids at 1 to 9. The private constructor casts each slot to its widget type and passes them
 * to VideoBindingBase. No variables are bound, so the dirty flag only tracks whether the first
 * rebind has run.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.assistance.PercentFrameLayout;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.glasses.R;

public final class CallScreenBinding extends VideoBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout rootLayout;
    /**
     * A value of -1 sets every bit until the invalidateAll call in the constructor replaces it
     * with 1.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.docked_area, 1);
        sViewsWithIds.put(R.id.docked_area_camera_icon_view, 2);
        sViewsWithIds.put(R.id.docked_preview_container, 3);
        sViewsWithIds.put(R.id.video_capturing_indicators, 4);
        sViewsWithIds.put(R.id.take_picture_indicators, 5);
        sViewsWithIds.put(R.id.barcode_scanner_fragment_container, 6);
        sViewsWithIds.put(R.id.zoomable_view_container, 7);
        sViewsWithIds.put(R.id.board_view, 8);
        sViewsWithIds.put(R.id.hud_fragment_container, 9);
    }

    public CallScreenBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 10, sIncludes, sViewsWithIds));
    }

    private CallScreenBinding(View root, Object[] bindings) {
        // A slot holding a view of another type throws ClassCastException here; for example, slot
        // 3 must be a PercentFrameLayout and slot 8 a BoardView.
        super(null, root, (FrameLayout) bindings[6], (BoardView) bindings[8], (FrameLayout) bindings[1], (ImageView) bindings[2], (PercentFrameLayout) bindings[3], (FrameLayout) bindings[9], (ConstraintLayout) bindings[5], (ConstraintLayout) bindings[4], (ZoomableLayout) bindings[7]);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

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
        // Schedules executeBindings through the library instead of running it now, so several
        // invalidations can share one pass.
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
