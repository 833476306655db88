/*
 * Binds the sign-in screen under a frame root. mapBindings finds twelve views by id, and the
 * constructor passes them to the base class while keeping the frame private. No variables are
 * bound, so a rebind only clears the dirty flag, and the constructor queues the first one.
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

public final class SignInBinding extends SignInBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    private long mDirtyFlags = -1L;
    private final FrameLayout rootLayout;

    public SignInBinding(View view) {
        // The array has thirteen slots: the frame root at 0, and at 1 to 12 the ids from the table
        // in the static block.
        this(view, ViewDataBinding.mapBindings(null, view, 13, includes, viewsWithIds));
    }

    private SignInBinding(View view, Object[] holderLayouts) {
        // Arguments follow the base order: icon (3), container (2), content (1), email field (7),
        // email label (6), fields (5), password field (9), password label (8), retrieve-password
        // (12), sign-in (11), spacer (10) and title (4).
        super(null, view, (ImageView) holderLayouts[3], (ConstraintLayout) holderLayouts[2], (LinearLayout) holderLayouts[1], (EditText) holderLayouts[7], (TextView) holderLayouts[6], (LinearLayout) holderLayouts[5], (EditText) holderLayouts[9], (TextView) holderLayouts[8], (TextView) holderLayouts[12], (Button) holderLayouts[11], (Space) holderLayouts[10], (TextView) holderLayouts[4]);
        
        rootLayout = (FrameLayout) holderLayouts[0];
        rootLayout.setTag(null);
        setRootTag(view);
        
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 keeps hasPendingBindings true until executeBindings runs.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        // The slot numbers set here must match the indexes cast in the constructor; for example,
        // password_field at slot 9 becomes passwordField.
        sparseIntArray.put(com.swmansion.worklets.R.id.content, 1);
        viewsWithIds.put(R.id.container, 2);
        viewsWithIds.put(R.id.background_logo, 3);
        viewsWithIds.put(R.id.title_label, 4);
        viewsWithIds.put(R.id.fields, 5);
        viewsWithIds.put(R.id.email_label, 6);
        viewsWithIds.put(R.id.email_field, 7);
        viewsWithIds.put(R.id.password_label, 8);
        viewsWithIds.put(R.id.password_field, 9);
        viewsWithIds.put(R.id.space, 10);
        viewsWithIds.put(R.id.sign_in_button, 11);
        viewsWithIds.put(R.id.retrieve_password_button, 12);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, because this layout takes no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
