/*
 * Applies the visibility option chosen in the invitation spinner to the invitation fragment. The
 * adapter position indexes the options array directly, so the spinner's items must be in the same
 * order as the array.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final ExpertCustomerInvitationFragment fragment;
    final InvitationVisibility[] options;
    final WeakReference fragmentRef;

    public SpinnerSelectionListener(ExpertCustomerInvitationFragment fragment, InvitationVisibility[] options, WeakReference fragmentRef) {
        this.fragment = fragment;
        this.options = options;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // A position past the end of the array throws ArrayIndexOutOfBoundsException; a null entry
        // is skipped.
        InvitationVisibility selected = this.options[position];
        if (selected != null) {
            // The fragment comes from the weak reference; once that reference is cleared, a
            // selection does nothing.
            ExpertCustomerInvitationFragment fragment = (ExpertCustomerInvitationFragment) this.fragmentRef.get();
            if (fragment != null) {
                ExpertCustomerInvitationFragment.applyVisibility(fragment, selected);
            }
        }

    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
