/*
 * Binds the call overlay layout: a progress view, a floating area with peer name, timer, speech
 * status and alert text, a toolbar with left, scrollable, middle and right item areas, and an
 * included bandwidth bar. The public constructor runs mapBindings over twenty slots and hands the
 * views to ProgressPanelBaseBinding. The bandwidth bar is a child binding, so executeBindings,
 * hasPendingBindings and invalidateAll each handle this binding's own dirty flag and then pass the
 * call on to the bar. No variables or fields are observed.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class CallOverlayBinding extends ProgressPanelBaseBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Twenty slots: 0 is the root layout, 1 is the included bar, and 2 to 19 are the views
        // with ids.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(20);
        // The root at slot 0 includes one assistance_bandwidth_bar layout, and that layout's
        // binding goes into slot 1.
        sIncludes.setIncludes(0
            , new String[] {"assistance_bandwidth_bar"}
            , new int[] {1}
            , new int[] {com.dorvano.client.glasses.R.layout.assistance_bandwidth_bar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.progress_view, 2);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_area, 3);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_text_container, 4);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.peer_name_label, 5);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.timer_label, 6);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_speech_status_container, 7);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_speech_status_dot, 8);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_speech_status_progress, 9);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_speech_status_label, 10);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_top_items_container, 11);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_bottom_items_container, 12);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_alert_text, 13);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.floating_speech_playback_container, 14);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.toolbar, 15);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.toolbar_items_left_area, 16);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.toolbar_items_scrollable_area, 17);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.toolbar_items_middle_area, 18);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.toolbar_items_right_area, 19);
    }
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout mRootLayout;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public CallOverlayBinding(@androidx.annotation.NonNull View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 20, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private CallOverlayBinding(View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not the slot numbers; for example,
        // bindings[13], the floating alert text, is passed second.
        super(null, root
            , (com.dorvano.client.databinding.BandwidthBarBaseBinding) bindings[1]
            , (android.widget.TextView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (com.syvonia.jfkit.layout.ProgressView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.HorizontalScrollView) bindings[17]
            );
        mDirtyFlags = -1;
        // Registers the bar as a child, so a rebind the bar requests is passed up to this binding.
        setContainedBinding(bandwidthBar);
        // The root LinearLayout is kept privately; only the views with ids reach the superclass.
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }


    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The bar is driven after this binding's own flags have been cleared under the lock.
        executeBindingsOn(bandwidthBar);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        // This binding's own flags are checked first under the lock and the bar is checked outside
        // it, so a pending bar alone also makes this return true.
        if (bandwidthBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x2 is the only flag set here; with nothing else bound, any nonzero value just means
            // a pass is due.
            mDirtyFlags = 0x2L;
        }
        // The bar is invalidated too, so a full refresh reaches the included layout before the
        // single rebind request below.
        bandwidthBar.invalidateAll();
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
