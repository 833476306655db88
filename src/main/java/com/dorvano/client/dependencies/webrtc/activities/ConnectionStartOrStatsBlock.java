/*
 * Receives a value that Utilities has unwrapped, and acts on it according to kind. For kind 0 the
 * value is a PeerConnectionClient: its state is reset, audio options come from the activity's peer
 * settings, and a new RtcClient is built before setUpConnection runs. For any other kind the value
 * is an RTCStats report. Its available outgoing bitrate is sent to the activity's protocol handler
 * as a "callstat" command.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;
import app.device.JsonUtils;
import app.rtc.RtcClient;
import com.dorvano.assistance.DefaultRtcObserver;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.webrtc.RTCStats;

public final class ConnectionStartOrStatsBlock implements Utilities.IfLetBlock {
    public final int kind;

    public final AssistanceActivity activity;

    public ConnectionStartOrStatsBlock(AssistanceActivity assistanceActivity, int i) {
        this.kind = i;
        this.activity = assistanceActivity;
    }

    @Override
    public final void a_4(Object obj) {
        switch (this.kind) {
            case 0:
                PeerConnectionClient peerConnectionClient = (PeerConnectionClient) obj;
                AssistanceActivity assistanceActivity = this.activity;
                AppLog.infoTagged(assistanceActivity, "WEBRTC Starting new RTC connection.");
                // The client is reset and reconfigured before the RtcClient exists, so the new
                // connection starts from the fresh state and options.
                peerConnectionClient.resetState();
                peerConnectionClient.setAudioOptions(assistanceActivity.peerSettings.toFactoryOptions());
                String sessionId = assistanceActivity.getSessionId();
                // A null session ID becomes an empty string, so RtcClient never gets null.
                String str = sessionId == null ? "" : sessionId;
                // Both callbacks share this one WeakReference and differ only by kinds 9 and 10.
                WeakReference weakReference = new WeakReference(assistanceActivity);
                assistanceActivity.setRtcClient(new RtcClient(str, assistanceActivity, new DefaultRtcObserver(), new ActivityWeakCallback(weakReference, 9), new ActivityWeakCallback(weakReference, 10), null));
                assistanceActivity.setUpConnection();
                return;
            default:
                AssistanceProtocolHandler protocolHandler = this.activity.getProtocolHandler();
                // The stats member is looked up by name. A null result means no command is sent.
                Double d = (Double) Utilities.b(Double.class, ((RTCStats) obj).getMembers().get("availableOutgoingBitrate"));
                if (d != null) {
                    JSONObject jSONObject = new JSONObject();
                    JsonUtils.putSafely(jSONObject, "availableOutgoingBitrate", d);
                    // A bitrate of 1500000.0 yields the payload
                    // {"availableOutgoingBitrate":1500000.0}.
                    protocolHandler.sendCommand("callstat", jSONObject, true);
                    return;
                }
                return;
        }
    }
}
