/*
 * Concrete binding for the conversation row. mapBindings collects the root and nine id-bearing
 * views into a ten-slot array, and the private constructor casts those slots into the
 * ConversationItemBinding fields. The dirty-flag methods track whether a rebind is pending. No
 * variables or observable fields are declared, so executeBindings only clears the flag.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.helpers.BadgeView;

public final class ConversationItemBindingImpl extends ConversationItemBinding {

    /**
     * Null because the layout declares no included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps each view id to its slot in the mapBindings array; slot 0 is the root, and the ids take
     * slots 1 to 9.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Nonzero means a rebind is pending; invalidateAll writes 1 and executeBindings writes 0.
     */
    private long mDirtyFlags;

    static {
        final ViewDataBinding.IncludedLayouts sIncludes_ = null;
        final SparseIntArray sViewsWithIds_ = new SparseIntArray();

        sViewsWithIds_.put(R.id.user_date_message, 1);
        sViewsWithIds_.put(R.id.operator_username, 2);
        sViewsWithIds_.put(R.id.operator_image_container, 3);
        sViewsWithIds_.put(R.id.operator_image, 4);
        sViewsWithIds_.put(R.id.operator_initials, 5);
        sViewsWithIds_.put(R.id.badge_unread_message, 6);
        sViewsWithIds_.put(R.id.username, 7);
        sViewsWithIds_.put(R.id.company, 8);
        sViewsWithIds_.put(R.id.last_message, 9);

        sViewsWithIds = sViewsWithIds_;
        sIncludes = sIncludes_;
    }

    public ConversationItemBindingImpl(final View root_) {
        // The slot count of 10 is the root plus the nine mapped ids.
        this(root_, ViewDataBinding.mapBindings(null, root_, 10, sIncludes, sViewsWithIds));
    }

    private ConversationItemBindingImpl(final View root_, final Object[] bindings) {
        // Each slot is cast to the type of the superclass parameter in its position, so a layout
        // whose view at that slot has another class fails here with ClassCastException.
        super(null, root_,
                (BadgeView) bindings[6], // badge_unread
                (TextView) bindings[8], // company
                (TextView) bindings[9], // lastMessage
                (ImageView) bindings[4], // operatorImage
                (RelativeLayout) bindings[3], // operatorImageContainer
                (TextView) bindings[5], // operatorInitials
                (TextView) bindings[2], // operatorUsername
                (TextView) bindings[1], // userDateMessage
                (RelativeLayout) bindings[0], // itemRoot
                (TextView) bindings[7]); // username

        mDirtyFlags = -1L;

        // Slot 0 is the root view; its plain tag is cleared after mapping, and setRootTag then
        // attaches this binding to the root.
        itemRoot.setTag(null);
        setRootTag(root_);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // Locking on the binding keeps flag writes from invalidateAll and executeBindings from
        // interleaving, and lets hasPendingBindings see the latest value.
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
            // There are no expressions to evaluate, so executing only clears the flag;
            // hasPendingBindings stays false until the next invalidateAll.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is accepted, so every call reports that the variable was not used.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
