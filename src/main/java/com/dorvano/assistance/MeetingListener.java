package com.dorvano.assistance;

import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.StatsReport;

/**
 * Implementers must provide only signaling changes and disconnection. Stats and reset default to
 * doing nothing, and getJsonInfo defaults to null.
 */
public interface MeetingListener {
    void onSignalingChange(PeerConnection.SignalingState signalingState);

    void onDisconnected();

    /** The peer connection has connected. */
    void onPeerConnected();

    /** The connection needs a new offer. */
    void renegotiate();

    /** The bandwidth settings applied to the local session descriptions, or null. */
    JSONObject getBandwidthProperties();

    /** The bitrate settings applied to the remote answers, or null. */
    JSONObject getBitrateSettings();

    default void onStats(StatsReport[] stats) {
    }

    default void onRtcStats(RTCStatsReport stats) {
    }

    default void onReset() {
    }

    default JSONObject getJsonInfo() {
        return null;
    }
}
