/*
 * Pairs a CompanyAgreement session with a Peer as one value. Both references are stored as given,
 * with no copy or null check, so a change made later through the Peer's setters shows here too.
 */
package com.dorvano.data;

import androidx.annotation.NonNull;

import agreement.CompanyAgreement;
import com.dorvano.roots.BaseLoggable;

public final class AssistanceStartSessionData extends BaseLoggable {

    public final CompanyAgreement session;
    public final Peer peer;

    public AssistanceStartSessionData(final CompanyAgreement _session,
                                      final Peer _peer) {
        session = _session;
        peer = _peer;
    }

    @NonNull
    @Override
    public final String getLogTagPrefix() {
        return "AssistanceStartSessionData";
    }
}
