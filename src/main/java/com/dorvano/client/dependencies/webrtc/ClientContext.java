package com.dorvano.client.dependencies.webrtc;

import com.dorvano.assistance.MeetingListener;

import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * Delivers the stats of the peer connection to the screen, in the standard and in the legacy form.
 */
public final class ClientContext implements RTCStatsCollectorCallback, StatsObserver {

    public final MeetingListener events;

    public ClientContext(MeetingListener events) {
        this.events = events;
    }

    @Override
    public void onStatsDelivered(RTCStatsReport report) {
        events.onRtcStats(report);
    }

    @Override
    public void onComplete(StatsReport[] reports) {
        events.onStats(reports);
    }
}
