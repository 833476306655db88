package com.dorvano.client.dependencies.webrtc;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import app.callbacks.AppLog;

/**
 * Sets a local session description that the peer connection created (and the client edited) on the
 * connection, kept as the client's description to send; the offer and answer observers then send it.
 * Run on the client's executor (kind 1).
 */
public final class AssistanceHudFragment implements Runnable {

    public final PeerConnectionClient client;
    public final SessionDescription.Type type;
    public final SessionDescription description;
    public final int kind;

    public AssistanceHudFragment(PeerConnectionClient client, SessionDescription.Type type, SessionDescription description, int kind) {
        this.client = client;
        this.type = type;
        this.description = description;
        this.kind = kind;
    }

    @Override
    public void run() {
        PeerConnection connection = PeerConnectionClient.getPeerConnection(client);
        if (connection == null || PeerConnectionClient.hasError(client)) {
            AppLog.errorTagged(client, "Failed to set local session description: no usable peer connection. [type = '" + type + "']");
            return;
        }
        PeerConnectionClient.storeRemoteDescription(client, description);
        if (type == SessionDescription.Type.OFFER) {
            connection.setLocalDescription(PeerConnectionClient.getLocalOfferObserver(client), description);
        } else {
            connection.setLocalDescription(PeerConnectionClient.getLocalAnswerObserver(client), description);
        }
    }
}
