package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;

import org.webrtc.IceCandidate;

import app.rtc.RtcClient;

/**
 * Hands a candidate that the local peer connection found to the signalling client, which sends it to the peer.
 */
public final class ConnectionConfig implements Runnable {

    public final PeerConnectionClient client;
    public final IceCandidate candidate;
    public final int kind;

    public ConnectionConfig(PeerConnectionClient client, IceCandidate candidate, int kind) {
        this.client = client;
        this.candidate = candidate;
        this.kind = kind;
    }

    @Override
    public void run() {
        RtcClient rtcClient = ((WebRtcActivity) PeerConnectionClient.getEvents(client)).getRtcClient();
        if (rtcClient != null) {
            rtcClient.queueLocalCandidate(candidate);
        }
    }
}
