/*
 * Concrete binding for the main drawer screen. mapBindings fills eight slots, with two tagged
 * layouts at 0 and 1 and six id-mapped views after them. The private constructor passes a
 * DrawerLayout, the drawer menu, an overlay indicator, the alert views, the content container and
 * a wrapped top bar binding to MainDrawerBindingBase, and keeps the inner RelativeLayout itself.
 * The dirty-flag methods run a pass with no variables to apply.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import bindings.TopBarBinding;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;

public final class MainDrawerBinding extends MainDrawerBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;
    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Ids start at slot 2 because slot 0 (the DrawerLayout) and slot 1 (the RelativeLayout)
        // are filled from the views' binding tags rather than from this table.
        sViewsWithIds.put(R.id.topBar, 2);
        sViewsWithIds.put(R.id.root_view_container, 3);
        sViewsWithIds.put(R.id.action_bar_alert, 4);
        sViewsWithIds.put(R.id.action_bar_alert_text, 5);
        sViewsWithIds.put(R.id.overlay, 6);
        sViewsWithIds.put(R.id.drawer_menu, 7);
    }
    public MainDrawerBinding(View view) {
        // Eight slots: two tagged layouts plus six ids, so for example drawer_menu lands in
        // bindings[7].
        this(view, ViewDataBinding.mapBindings(null, view, 8, sIncludes, sViewsWithIds));
    }

    // The layout's views are mapped once and handed to the base binding; the top bar is an included layout.
    private MainDrawerBinding(View view, Object[] bindings) {
        // Slot 2 holds the root view of the included top bar, which TopBarBinding.bind wraps. If
        // the layout has no such view, the slot is null and topBar stays null.
        super(null, view, (FrameLayout) bindings[4], (TextView) bindings[5], (DrawerLayout) bindings[0],
                (RecyclerView) bindings[7], (ActivityIndicatorView) bindings[6], (FrameLayout) bindings[3],
                bindings[2] != null ? TopBarBinding.bind((View) bindings[2]) : null);
        // The DrawerLayout was assigned by super, so its mapping tag can be cleared here; the
        // RelativeLayout's tag is cleared next.
        this.drawerLayout.setTag(null);

        RelativeLayout relativeLayout = (RelativeLayout) bindings[1];
        this.rootLayout = relativeLayout;
        this.rootLayout.setTag(null);

        // Records this binding on the outer view so it can be looked up from it.
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Flag to 1 under the lock, then a rebind request.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Reports pending work until executeBindings runs.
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
     * Only resets the flag.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * No variables; every id is refused.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
