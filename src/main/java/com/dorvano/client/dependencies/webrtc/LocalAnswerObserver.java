/*
 * Handles the outcome of setting the local answer on a PeerConnectionClient. A failure is logged,
 * reported as a peer connection error and followed by a ParcelCreator task in mode 2 on the
 * client's executor. Success schedules LocalDescriptionSender in mode 0, the mode that also
 * settles completeRemoteDescription.
 */
package com.dorvano.client.dependencies.webrtc;

import app.callbacks.AppLog;

import org.webrtc.SessionDescription;

import sdp.SdpObserverBase;

public final class LocalAnswerObserver extends SdpObserverBase
{
    final PeerConnectionClient owner;

    public LocalAnswerObserver(PeerConnectionClient owner) {
        super();

        this.owner = owner;
    }

    @Override
    public final void onSetFailure(String error)
    {
        AppLog.errorTagged(this.owner, "Failed to set local session description. [type = '" + SessionDescription.Type.ANSWER + "'; error = '" + error + "']");

        PeerConnectionClient client = this.owner;

       client.reportPeerConnectionError("setSDP error: " + error);

        PeerConnectionClient.getExecutor().execute(new ParcelCreator(this.owner, error, 2));
    }

    @Override
    public final void onSetSuccess()
    {
        AppLog.infoTagged(this.owner, "Local session description set. [type = '" + SessionDescription.Type.ANSWER + "']");

        // Sending runs on the client executor rather than inside this SDP callback.
        PeerConnectionClient.getExecutor().execute(new LocalDescriptionSender(this.owner, SessionDescription.Type.ANSWER, 0));
    }
}
