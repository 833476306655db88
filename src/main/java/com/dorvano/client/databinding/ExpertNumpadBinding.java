/*
 * Binds a panel with an action button and two included layouts, a header field and a numpad, and
 * forwards the view model to the numpad as its host. Setting the view model raises a dirty bit.
 * executeBindings then attaches the button listener on a full rebind, pushes the view model into
 * the numpad and runs both included bindings. A button click calls submitCode on the view model.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.generated.callback.ViewClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutTag;
import com.dorvano.client.layout.fragments.expert.ExpertHomeKeyboardFragment;

public final class ExpertNumpadBinding extends ButtonPanelBinding implements ViewClickCallback {
    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;
    private final android.view.View.OnClickListener actionButton1;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    public ExpertNumpadBinding(View view) {
        // The includes table makes mapBindings put the header and numpad bindings in slots 2 and
        // 3, with the action button in slot 1 and the root in slot 0.
        this(view, ViewDataBinding.mapBindings(null, view, 4, includes, viewsWithIds));
    }

    private ExpertNumpadBinding(View view, Object[] holderLayouts) {
        super(null, view, (Button) holderLayouts[1], (EditableFieldBinding) holderLayouts[2], (KeypadBaseBinding) holderLayouts[3]);

        actionButton.setTag(null);
        // Registering each included binding as a child routes its rebind requests through this
        // binding.
        setContainedBinding(headerBinding);
        setContainedBinding(footerBinding);
        rootLayout = (LinearLayout) holderLayouts[0];
        rootLayout.setTag(null);
        setRootTag(view);

        actionButton1 = new ViewClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Flags are read and cleared under the lock, so a bit set while binding runs stays for
            // the next pass.
            mDirtyFlags = 0;
        }

        // Bit 16 marks a full rebind, bit 8 a changed view model.
        LayoutTag host = mViewModel;
        if ((dirtyFlags & 16) != 0) {
            actionButton.setOnClickListener(actionButton1);
        }

        // Mask 24 is 16 | 8, so the numpad host is set both on a full rebind and when only the
        // view model changed.
        if ((dirtyFlags & 24) != 0) {
            footerBinding.setHost(host);
        }

        executeBindingsOn(headerBinding);
        executeBindingsOn(footerBinding);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16;
        }

        // The included bindings are invalidated too, so a full rebind covers every part of the
        // panel.
        headerBinding.invalidateAll();
        footerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Work counts as pending if this binding or either included binding has dirty bits.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        if (headerBinding.hasPendingBindings()) {
            return true;
        }

        if (footerBinding.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public final void onViewClicked(View v, int id) {
        LayoutTag host = mViewModel;
        // With no view model set, the click is ignored; a set view model must be an
        // ExpertHomeKeyboardFragment for the cast to succeed.
        if (host != null) {
            ((ExpertHomeKeyboardFragment) host).submitCode();
        }
    }

    @Override
    public final void setText(String text) {
        // The text is only stored: no dirty bit is set and no rebind is requested.
        mText = text;
    }

    @Override
    public final void setViewModel(LayoutTag viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            // Bit 8 makes the next executeBindings pass the new view model to the numpad.
            mDirtyFlags |= 8;
        }

        notifyChange();
        requestRebind();
    }

    // Slots 2 and 3 hold the included header and numpad layouts.
    static {
        includes = new ViewDataBinding.IncludedLayouts(4);
        includes.setIncludes(0, new String[] {"expert_numpad_header", "expert_numpad"}, new int[] {2, 3}, new int[] {R.layout.expert_numpad_header, R.layout.expert_numpad});
        viewsWithIds = null;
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
