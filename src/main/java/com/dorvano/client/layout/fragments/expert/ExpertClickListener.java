package com.dorvano.client.layout.fragments.expert;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.dorvano.client.glasses.R;
import com.facebook.react.views.view.ReactViewManager;

import base.BaseDialogFragment;

// The mode selects which click action runs on the owner.
public final class ExpertClickListener implements View.OnClickListener
{
    public final int mode;
    public final Object owner;

    /**
     * The owner is cast per mode. It must be the class that mode expects, or the click throws
     * ClassCastException.
     */
    public ExpertClickListener(int mode, Object fragment)
    {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
            case 0:
                ExpertChatChannelCreateFragment.createChannel((ExpertChatChannelCreateFragment) owner);
                break;
            case 1:
                ((PlaybackFragment) owner).R0(true, false);
                break;
            case 2:
                com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionAdapter.onAddChannelClicked(
                        (com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionAdapter) owner);
                break;
            case 3:
                com.dorvano.client.layout.fragments.expert.adapters.sections.PublicChannelSectionAdapter.onCreateChannelClicked(
                        (com.dorvano.client.layout.fragments.expert.adapters.sections.PublicChannelSectionAdapter) owner);
                break;
            case 4:
                ((i6.p_2) owner).o(!((i6.p_2) owner).z1);
                break;
            case 5:
                i6.p_2 controls = ((i6.d_2) owner).g;
                // Nothing happens unless x1 is set and A(29) returns true. In that case q stays
                // open.
                if (controls.x1 != null && ((c2.r_2) controls.x1).A(29))
                {
                    s3.u0_2 parameters = ((c4.d0) controls.x1).f0();
                    s3.k0_2 player = controls.x1;
                    // The new parameters start from the current ones. They are applied with t0
                    // before q is dismissed.
                    t4.h_2 parametersBuilder = new t4.h_2((t4.i_2) parameters);
                    parametersBuilder.b(1);
                    parametersBuilder.i(1, false);
                    parameters = parametersBuilder.a();
                    ((c4.d0) player).t0(parameters);
                    // Slot 1 of l.e is replaced with the localized automatic-track label.
                    controls.l.e[1] = controls.getResources().getString(R.string.exo_track_selection_auto);
                    controls.q.dismiss();
                }
                break;
            case 6:
                i6.j_2 options = (i6.j_2) owner;
                i6.p_2 playerControls = options.L;
                // Positions 0 and 1 pass m or o to e, anchored at F. Any other position only
                // dismisses q.
                int position = options.c();
                View anchorView = playerControls.F;
                if (position == 0)
                {
                    playerControls.e(playerControls.m, anchorView);
                }
                else if (position == 1)
                {
                    playerControls.e(playerControls.o, anchorView);
                }
                else
                {
                    playerControls.q.dismiss();
                }

                break;
            case 7:
                i6.p_2 controls1;
                controls1 = ((i6.d_2) owner).g;

                // Same guard as mode 5: without x1, or if A(29) is false, the click does nothing.
                if (controls1.x1 != null && ((c2.r_2) controls1.x1).A(29)) {
                    s3.u0_2 current = ((c4.d0) controls1.x1).f0();
                    s3.k0_2 player = controls1.x1;
                    t4.h_2 builder = new t4.h_2((t4.i_2) current);
                    builder.b(3);
                    builder.d();
                    builder.f();
                    builder.h();
                    s3.u0_2 updated = builder.a();
                    ((c4.d0) player).t0(updated);
                    controls1.q.dismiss();
                }
                break;
            case 8:
                i6.u_2 overflow = (i6.u_2) owner;
                // g runs on every click. Views with other ids start neither animator.
                overflow.g();
                if (view.getId() == R.id.exo_overflow_show)
                {
                    overflow.q.start();
                }
                else if (view.getId() == R.id.exo_overflow_hide)
                {
                    overflow.r.start();
                }
                break;
            case 9:
                lh.c_2 searchField = (lh.c_2) owner;
                // A null field makes the whole click a no-op, including p.
                if (searchField.i != null)
                {
                    Editable editable = searchField.i.getText();
                    // Focus moves to the field only when the clicked view itself held focus.
                    if (view.hasFocus())
                    {
                        searchField.i.requestFocus();
                    }
                    if (editable != null)
                    {
                        editable.clear();
                    }
                    searchField.p();
                }
                break;
            case 10:
                ((lh.i_2) owner).t();
                break;
            case 11:
                lh.u_2 passwordField = (lh.u_2) owner;
                if (passwordField.f != null)
                {
                    // The selection end is read before the mask changes and restored afterwards,
                    // so toggling keeps the cursor in place. A negative end is not restored.
                    int end = passwordField.f.getSelectionEnd();
                    // Removes the mask when a password mask is on and adds it otherwise, so each
                    // click flips visibility.
                    if ((passwordField.f != null) && (passwordField.f.getTransformationMethod() instanceof PasswordTransformationMethod))
                    {
                        passwordField.f.setTransformationMethod(null);
                    }
                    else
                    {
                        passwordField.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (end >= 0)
                    {
                        passwordField.f.setSelection(end);
                    }
                    passwordField.p();
                }
                break;
            case 12:
                ((BaseDialogFragment) owner).R0(true, false);
                break;
            default:
                // Every mode above 12, and any negative mode, hands the click to
                // ReactViewManager.a.
                qd.d_2 reactView = (qd.d_2) owner;
                ReactViewManager.a(reactView, view);
        }
    }
}
