/*
 * Runs one peer-connection task, chosen by action, against the session observer. Action 0 checks
 * whether to renegotiate, 1 stops the handshake timer, 2 starts it with true, and any other value
 * calls restartIfIdle.
 */
package com.dorvano.client.dependencies.webrtc;

import app.callbacks.AppLog;

import org.webrtc.PeerConnection;

public final class PeerTaskRunnable implements Runnable {

    public final int action;
    public final WebRtcPeerObserver session;

    public PeerTaskRunnable(WebRtcPeerObserver webRtcPeerObserver, int i) {
        this.action = i;
        this.session = webRtcPeerObserver;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                WebRtcPeerObserver peer = this.session;
                PeerConnectionClient owner = peer.owner;
                PeerConnection peerConnection = PeerConnectionClient.getPeerConnection(owner);
                // Renegotiation is requested only for an existing connection in the CONNECTED
                // state while the local stream is neither being set nor being torn down. In every
                // other case the task does nothing.
                if (peerConnection != null && peerConnection.connectionState() == PeerConnection.PeerConnectionState.CONNECTED && !PeerConnectionClient.isSettingLocalStream(owner)) {
                    if(! PeerConnectionClient.isTearingDownLocalStream(owner)) {
                        AppLog.warnTagged(peer.owner, "Renegotiation needed.");
                        PeerConnectionClient.getEvents(peer.owner).renegotiate();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                this.session.stopHandshakeTimer();
                return;
            case 2:
                this.session.startHandshakeTimer(true);
                return;
            default:
                WebRtcPeerObserver.restartIfIdle(this.session);
        }
    }
}
