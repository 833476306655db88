/*
 * Binds the customer home screen, which nests three included layouts: an account area included by
 * the root, and phone and direct support areas included by a LinearLayout. mapBindings fills six
 * slots and places the child bindings for the includes at 2, 3 and 4. The constructor hands these
 * to SettingsRowBindingBase and registers each one as contained. Every lifecycle method also
 * covers the three child bindings, so invalidating, checking or executing this binding reaches the
 * includes too.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class CustomerHomeFragmentBinding extends SettingsRowBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1;

    static {
        // Sized to the six slots. setIncludes(0, ...) places the account area include under slot 0
        // at slot 2, and setIncludes(1, ...) places the phone and direct support includes under
        // slot 1 at slots 3 and 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"customer_home_fragment_account_area"}, new int[]{2}, new int[]{R.layout.customer_home_fragment_account_area});
        sIncludes.setIncludes(1, new String[]{"customer_home_fragment_phone_support_area", "customer_home_fragment_direct_support_area"}, new int[]{3, 4}, new int[]{R.layout.customer_home_fragment_phone_support_area, R.layout.customer_home_fragment_direct_support_area});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.customer_home_boxes_space, 5);
    }

    public CustomerHomeFragmentBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 6, sIncludes, sViewsWithIds));
    }

    private CustomerHomeFragmentBinding(View root, Object[] bindings) {
        // Slot 2 is cast to ListItemBindingBase, slot 3 to CustomerCardBaseBinding and slot 4 to
        // ButtonsBaseBinding, so each included layout's binding must extend that type.
        super(null, root, (ListItemBindingBase) bindings[2], (Space) bindings[5], (ButtonsBaseBinding) bindings[4], (CustomerCardBaseBinding) bindings[3], (LinearLayout) bindings[1]);

        // Registers each child as contained by this binding, which ties its rebinds to the
        // parent's.
        setContainedBinding(listItem);
        setContainedBinding(rowInclude);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        setContainedBinding(fieldsInclude);
        rowLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(listItem);
        executeBindingsOn(fieldsInclude);
        executeBindingsOn(rowInclude);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work if this binding or any included one still has some, checking them
        // in the same order executeBindings runs them.
        if (listItem.hasPendingBindings()) {
            return true;
        }
        if (fieldsInclude.hasPendingBindings()) {
            return true;
        }
        if (rowInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 8;
        }
        listItem.invalidateAll();
        fieldsInclude.invalidateAll();
        rowInclude.invalidateAll();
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
