/*
 * Binds the expert assistance layout and routes clicks on three of its views to the hosting
 * fragment. The constructor maps fifteen slots, creates one ViewClickListener per clickable view
 * with its own position number, and invalidates the binding. executeBindings then attaches those
 * listeners once it sees the invalidate bit. A click returns through onViewClicked with that
 * position and reads whatever fragment setFragment stored at that moment, so clicks before a
 * fragment is set do nothing. Position 1, the shared image, pushes a keyboard screen onto the
 * activity's back stack, and positions 2 and 3 copy the session code.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.generated.callback.ViewClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeKeyboardFragment;

public final class ExpertAssistanceBinding extends ExpertAssistanceBaseBinding implements ViewClickCallback {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout rootLayout;
    private final View.OnClickListener titleClickListener;
    private final View.OnClickListener startClickListener;
    private final View.OnClickListener imageClickListener;
    /**
     * A value of -1 marks everything dirty until invalidateAll in the constructor sets it to 0x2.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.new_assistance_container, 4);
        sViewsWithIds.put(R.id.new_assistance_start_label, 5);
        sViewsWithIds.put(R.id.new_assistance_insert_label, 6);
        sViewsWithIds.put(R.id.top_line, 7);
        sViewsWithIds.put(R.id.top_customer_container, 8);
        sViewsWithIds.put(R.id.top_customer_code_share, 9);
        sViewsWithIds.put(R.id.middle_line, 10);
        sViewsWithIds.put(R.id.guideline, 11);
        sViewsWithIds.put(R.id.list_view, 12);
        sViewsWithIds.put(R.id.bottom_customer_container, 13);
        sViewsWithIds.put(R.id.bottom_customer_code_share, 14);
    }

    public ExpertAssistanceBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 15, sIncludes, sViewsWithIds));
    }

    private ExpertAssistanceBinding(View root, Object[] bindings) {
        // Slots 1 to 3 (the shared image, title and start button) have no entry in the id table.
        // mapBindings finds them through their view tags, which the setTag(null) calls below
        // clear.
        super(null, root, (TextView) bindings[3], (TextView) bindings[14], (LinearLayout) bindings[13], (Guideline) bindings[11], (RecyclerView) bindings[12], (View) bindings[10], (LinearLayout) bindings[4], (ImageView) bindings[1], (TextView) bindings[6], (TextView) bindings[5], (TextView) bindings[2], (TextView) bindings[9], (LinearLayout) bindings[8], (View) bindings[7]);

        startButton.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        sharedImage.setTag(null);
        titleLabel.setTag(null);

        setRootTag(root);
        // Each position number must match a case in onViewClicked: 1 for the shared image, 2 for
        // the title and 3 for the start button.
        titleClickListener = new ViewClickListener(this, 2);
        startClickListener = new ViewClickListener(this, 3);
        imageClickListener = new ViewClickListener(this, 1);
        // Sets dirty bit 0x2 and schedules executeBindings, which is what first attaches the three
        // listeners.
        invalidateAll();
    }

    @Override
    public final void onViewClicked(View view, int position) {
        // Positions other than 1 to 3 match no case and do nothing.
        switch (position) {
            case 1:
                if (fragment != null) {
                    ExpertHomeFragment expertHomeFragment = (ExpertHomeFragment) fragment;
                    // If getActivity returns null the click is dropped; otherwise the activity
                    // must be an ExpertActivity or the cast throws.
                    ExpertActivity activity = (ExpertActivity) expertHomeFragment.getActivity();
                    if (activity != null) {
                        // On each click, a keyboard screen is taken from the tabs holder's
                        // provider and pushed onto the activity's back stack.
                        ExpertHomeKeyboardFragment screen = activity.getTabsHolder().screenProvider.get();
                        activity.backStack.push(screen);
                    }
                }
                return;
            case 2:
                if (fragment != null) {
                    ExpertHomeFragment expertHomeFragment = (ExpertHomeFragment) fragment;
                    expertHomeFragment.copySessionCode();
                }
                return;
            case 3:
                if (fragment != null) {
                    ExpertHomeFragment expertHomeFragment = (ExpertHomeFragment) fragment;
                    expertHomeFragment.copySessionCode();
                }
                return;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only invalidateAll sets bit 0x2, so listeners are attached on the first pass and after
        // each full invalidation. setFragment's bit 0x1 alone changes no view, because the
        // listeners read the fragment at click time.
        if ((dirtyFlags & 2) != 0) {
            startButton.setOnClickListener(this.startClickListener);
            sharedImage.setOnClickListener(this.imageClickListener);
            titleLabel.setOnClickListener(this.titleClickListener);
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
            mDirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public final void setFragment(ExpertHomeFragment Fragment) {
        this.fragment = Fragment;
        synchronized (this) {
            // ORs in 0x1 rather than replacing the flags, so a pending 0x2 bit from invalidateAll
            // is kept.
            mDirtyFlags |= 0x1;
        }
        notifyChange();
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
