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
