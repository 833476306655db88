/*
 * Concrete binding for a registration form with a logo, a title, first and last name labels and
 * fields, a spacer and a forward button. mapBindings fills eleven slots, and the private
 * constructor passes slots 1 to 10 to the FormBinding constructor in its parameter order while the
 * root FrameLayout in slot 0 stays here. The dirty-flag methods run a pass with nothing to apply.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class RegistrationFormBinding extends FormBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final FrameLayout rootLayout;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Ten ids map to slots 1 to 10. For example, first_name_field fills slot 6 and
        // forward_button fills slot 10.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.background_logo, 2);
        sViewsWithIds.put(R.id.title_label, 3);
        sViewsWithIds.put(R.id.fields, 4);
        sViewsWithIds.put(R.id.first_name_label, 5);
        sViewsWithIds.put(R.id.first_name_field, 6);
        sViewsWithIds.put(R.id.last_name_label, 7);
        sViewsWithIds.put(R.id.last_name_field, 8);
        sViewsWithIds.put(R.id.space, 9);
        sViewsWithIds.put(R.id.forward_button, 10);
    }

    public RegistrationFormBinding(View view) {
        // Eleven slots: the root at 0 plus the ten ids.
        this(view, ViewDataBinding.mapBindings(null, view, 11, sIncludes, sViewsWithIds));
    }

    // The layout's views are mapped once and handed to the base binding.
    private RegistrationFormBinding(View view, Object[] bindings) {
        // Slots are passed in this order: logo 2, container 1, fields 4, first name field 6, first
        // name label 5, button 10, last name field 8, last name label 7, space 9, title 3. The two
        // EditTexts and three TextViews share types, so reordering them compiles but binds the
        // wrong views.
        super(null, view, (ImageView) bindings[2], (ConstraintLayout) bindings[1], (LinearLayout) bindings[4],
                (EditText) bindings[6], (TextView) bindings[5], (Button) bindings[10], (EditText) bindings[8],
                (TextView) bindings[7], (Space) bindings[9], (TextView) bindings[3]);
        FrameLayout frameLayout = (FrameLayout) bindings[0];
        this.rootLayout = frameLayout;
        // Clears the root's mapping tag, then records this binding on the root view.
        frameLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Raises the flag under the lock and requests a rebind.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Nonzero flag means a pass is still due.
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
     * Resets the flag, because no variables drive the views.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Always false, since no variables exist.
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
