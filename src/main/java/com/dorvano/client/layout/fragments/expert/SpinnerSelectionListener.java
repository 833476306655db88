package com.dorvano.client.layout.fragments.expert;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

/**
 * Selections go to the fragment held by fragmentRef; the fragment field is not read here.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final CustomerInvitationFragment fragment;
    final InvitationVisibility[] options;
    final WeakReference fragmentRef;

    public SpinnerSelectionListener(CustomerInvitationFragment fragment, InvitationVisibility[] options, WeakReference fragmentRef) {
        this.fragment = fragment;
        this.options = options;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // position indexes options directly, so options needs an entry for every spinner item. A
        // null entry or a collected fragment is ignored.
        InvitationVisibility selected = this.options[position];
        if (selected != null) {
            CustomerInvitationFragment fragment = (CustomerInvitationFragment) this.fragmentRef.get();
            if (fragment != null) {
                CustomerInvitationFragment.onVisibilitySelected(fragment, selected);
            }
        }

    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
