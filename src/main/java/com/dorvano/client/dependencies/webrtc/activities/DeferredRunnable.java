/*
 * Carries two untyped references and a boolean so a callback can be posted as a Runnable; the kind
 * decides how first and second are cast. Kind 0 calls AssistanceActivity.notifyAssistanceChanged
 * with an activity, a protocol handler and the flag. Kind 2 calls RtcClient.invokeBlockCallback
 * with a client, the flag and a block. Any other kind, including 1, does nothing.
 */
package com.dorvano.client.dependencies.webrtc.activities;



import app.rtc.RtcClient;

import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.syvonia.jfkit.data.Blocks;



public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public DeferredRunnable(Object first, Object second, boolean flag, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    /**
     * Sets the same fields as the other constructor, with the parameters in another order. The two
     * orders give distinct signatures, so both constructors exist side by side.
     */
    public DeferredRunnable(Object first, boolean flag, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.flag = flag;
        this.second = second;
    }

    // The camera-control futures and the notification-delegate setup were CameraX and Firebase code
    // that the shrinker had merged into this class; those libraries run it themselves.

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AssistanceActivity.notifyAssistanceChanged((AssistanceActivity)this.first, (AssistanceProtocolHandler)this.second, this.flag);
                break;
            }
            case 2: {
                RtcClient rtcClient = (RtcClient)this.first;
                boolean success = this.flag;
                Blocks.Block handler = (Blocks.Block)this.second;
                RtcClient.invokeBlockCallback(rtcClient, success, handler);
                break;
            }
        }
    }
}
