/*
 * A Runnable holding one ICE candidate from the peer. When run, it hands that candidate to
 * PeerConnectionClient.addIceCandidate together with its client.
 */
package com.dorvano.client.dependencies.webrtc;

import org.webrtc.IceCandidate;

/**
 * Adds a candidate the peer sent to the peer connection client.
 */
public final class CandidateTask implements Runnable {

    public final PeerConnectionClient client;
    public final IceCandidate candidate;
    public final int kind;

    public CandidateTask(PeerConnectionClient client, IceCandidate candidate, int kind) {
        this.client = client;
        this.candidate = candidate;
        this.kind = kind;
    }

    @Override
    public void run() {
        PeerConnectionClient.addIceCandidate(client, candidate);
    }
}
