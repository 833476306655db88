/*
 * Handles the outcome of applying the peer's offer as the remote session description. Failure is
 * logged, reported as a peer connection error and followed by ParcelCreator in mode 4 on the
 * client executor. Success queues BaseLocationComponent in mode 12 and then starts the local
 * answer.
 */
package com.dorvano.client.dependencies.webrtc;

import app.callbacks.AppLog;

import org.webrtc.SessionDescription;

import sdp.SdpObserverBase;

public final class RemoteOfferObserver extends SdpObserverBase
{

    final PeerConnectionClient owner;

    public RemoteOfferObserver(PeerConnectionClient owner) {
        super();

        this.owner = owner;
    }

    @Override
    public final void onSetFailure(String error)
    {
        AppLog.errorTagged(this.owner, "Failed to set remote session description. [type = '" + SessionDescription.Type.OFFER + "'; error = '" + error + "']");

        PeerConnectionClient client = this.owner;
        client.reportPeerConnectionError("setSDP error: " + error);

        PeerConnectionClient.getExecutor().execute(new ParcelCreator(this.owner, error, 4));
    }

    @Override
    public final void onSetSuccess()
    {
        AppLog.infoTagged(this.owner, "Remote session description set. [type = '" + SessionDescription.Type.OFFER + "']");

        // On success the pending remote candidates are added and the answer is created.
        PeerConnectionClient.getExecutor().execute(new BaseLocationComponent(this.owner, 12));
        // This call runs directly on the thread delivering onSetSuccess, right after the task is
        // queued, and does not go through the executor.
        this.owner.createLocalAnswer();
    }
}
