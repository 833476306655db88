package com.dorvano.data;

/**
 * The expert's ASSISTANCE_STOPPED payload {assistanceid, lostpeer}: which assistance stopped and
 * whether it stopped because the peer was lost.
 */
public final class LostPeerInfo {

    public final String assistanceId;
    public final boolean lostPeer;

    public LostPeerInfo(final String assistanceId, final boolean lostPeer) {
        this.assistanceId = assistanceId;
        this.lostPeer = lostPeer;
    }
}
