package com.dorvano.client.layout.fragments.expert;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

/**
 * Selections of the platform spinner go to the fragment held by fragmentRef, like SpinnerSelectionListener
 * does for the visibility spinner.
 */
public final class PlatformSelectionListener implements AdapterView.OnItemSelectedListener {
    final ExpertCustomerInvitationFragment fragment;
    final InvitationPlatform[] options;
    final WeakReference fragmentRef;

    public PlatformSelectionListener(ExpertCustomerInvitationFragment fragment, InvitationPlatform[] options, WeakReference fragmentRef) {
        this.fragment = fragment;
        this.options = options;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // position indexes options directly; a null entry or a collected fragment is ignored.
        InvitationPlatform selected = this.options[position];
        if (selected != null) {
            ExpertCustomerInvitationFragment fragment = (ExpertCustomerInvitationFragment) this.fragmentRef.get();
            if (fragment != null) {
                ExpertCustomerInvitationFragment.applyPlatform(fragment, selected);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
