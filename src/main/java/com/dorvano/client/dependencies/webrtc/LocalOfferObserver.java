/*
 * Handles the outcome of setting the local offer on a PeerConnectionClient. Failure is logged and
 * reported as a peer connection error, with no follow-up task. Success queues
 * LocalDescriptionSender in mode 1, which sends the description without settling any completion.
 */
package com.dorvano.client.dependencies.webrtc;

import app.callbacks.AppLog;

import org.webrtc.SessionDescription;

import sdp.SdpObserverBase;

public final class LocalOfferObserver extends SdpObserverBase
{
    final PeerConnectionClient owner;

    public LocalOfferObserver(PeerConnectionClient owner)
    {
        super();

        this.owner = owner;
    }

    @Override
    public final void onSetFailure(String error)
    {
        AppLog.errorTagged(this.owner, "Failed to set local session description. [type = '" + SessionDescription.Type.OFFER + "'; error = '" + error + "']");

        PeerConnectionClient client = this.owner;

        // Unlike the answer and remote observers here, this observer schedules no ParcelCreator
        // task after the report.
        client.reportPeerConnectionError("setSDP error: " + error);
    }

    @Override
    public final void onSetSuccess()
    {
        AppLog.infoTagged(this.owner, "Local session description set. [type = '" + SessionDescription.Type.OFFER + "']");

        PeerConnectionClient.getExecutor().execute(new LocalDescriptionSender(this.owner, SessionDescription.Type.OFFER, 1));
    }
}
