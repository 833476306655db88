/*
 * Timer finish callback that ends a peer handshake with an error. It stops the observer's
 * handshake timer, then reports "Handshaking timed out." through the owner, while a_4 ignores its
 * notifications.
 */
package com.dorvano.client.dependencies.webrtc;

import android.os.CountDownTimer;

import app.callbacks.AppLog;

import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Timers;

public final class HandshakeTimeoutBlock implements Timers.OnFinishBlock, Observers.NotificationBlock {

    public final Object value;

    public HandshakeTimeoutBlock(AssistanceProtocolHandler value, String str, double d) {
        this.value = value;
    }
    public HandshakeTimeoutBlock(WebRtcPeerObserver value) {
        this.value = value;
    }

    @Override
    public void a_4(Object obj) {
        // Observers are notified without any further action.
    }

    @Override
    public final void f(CountDownTimer m) {
        // f casts value to WebRtcPeerObserver, so only objects built by the second constructor can
        // run it without a ClassCastException.
        WebRtcPeerObserver webRtcPeerObserver = (WebRtcPeerObserver) this.value;
        AppLog.debugTagged(webRtcPeerObserver.owner, "Handshaking timer fired!");
        webRtcPeerObserver.stopHandshakeTimer();
        webRtcPeerObserver.owner.reportPeerConnectionError("Handshaking timed out.");
    }
}
