/*
 * Timer tick callback that asks the owner's events to renegotiate, unless it was built disabled or
 * a shared flag says to skip this tick.
 */
package com.dorvano.client.dependencies.webrtc;

import app.callbacks.AppLog;

import com.syvonia.jfkit.utilities.Timers;

public final class HandshakeTickBlock implements Timers.OnTickBlock {

    public final boolean enabled;
    public final WebRtcPeerObserver session;
    public final boolean[] ticked;

    public HandshakeTickBlock(WebRtcPeerObserver session, boolean z, boolean[] zArr) {
        this.session = session;
        this.enabled = z;
        this.ticked = zArr;
    }

    @Override
    public final void b() {
        if (!this.enabled) {
            return;
        }
        WebRtcPeerObserver session = this.session;
        AppLog.debugTagged(session.owner, "Handshaking timer ticked!");
        // ticked is a one-element array shared with whoever holds the same array. A set flag is
        // cleared and skips only this tick, so true on one tick means no renegotiation then, but
        // the next tick renegotiates.
        if (this.ticked[0]) {
            this.ticked[0] = false;
            return;
        }
        PeerConnectionClient.getEvents(session.owner).renegotiate();
    }
}
