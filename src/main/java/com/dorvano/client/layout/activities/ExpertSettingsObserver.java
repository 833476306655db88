/*
 * Expert-side counterpart of the customer settings observer. It forwards each settings selection
 * to the inherited v method as a ServerSettingsBlock of kind 1.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

import com.dorvano.client.layout.fragments.common.AttachmentCallback;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.data.ServerEnvironment;

public final class ExpertSettingsObserver extends BaseObserver implements AttachmentCallback {
    public ExpertSettingsObserver(Object target) {
        super(target);
    }

    @Override
    public final void onAttachmentSelected(SettingsFragment fragment, String url,
                                           ServerEnvironment environment, boolean isMediaSharing, boolean isLiveReturn, boolean isTranscriptSharing) {
        // Kind 1 makes the block take its non-zero branch, which casts its target to
        // ExpertActivity and stores the flags. The fourth, fifth and sixth arguments fill
        // marketingEnabled, locationSharingEnabled and arCoreEnabled in order.
        v(new ServerSettingsBlock(fragment, url, environment, isMediaSharing, isLiveReturn, isTranscriptSharing, 1), null);
    }
}
