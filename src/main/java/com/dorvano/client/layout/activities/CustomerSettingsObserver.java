/*
 * Adapts the settings fragment's AttachmentCallback to the observer mechanism for the customer
 * side. Each selection is packed into a ServerSettingsBlock of kind 0 and passed to the inherited
 * v method.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

import com.dorvano.client.layout.fragments.common.AttachmentCallback;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.data.ServerEnvironment;

public final class CustomerSettingsObserver extends BaseObserver implements AttachmentCallback {
    public CustomerSettingsObserver(Object target) {
        super(target);
    }

    @Override
    public final void onAttachmentSelected(SettingsFragment fragment, String serverUri,
                                           ServerEnvironment environment, boolean arEnabled, boolean skipExpertCall, boolean analyticsOptIn) {
        // The arguments are positional. The fourth, fifth and sixth callback values fill the
        // block's marketingEnabled, locationSharingEnabled and arCoreEnabled fields, in that
        // order. Kind 0 makes the block run the CustomerActivity connect path.
        v(new ServerSettingsBlock(fragment, serverUri, environment, arEnabled, skipExpertCall, analyticsOptIn, 0), null);
    }
}
