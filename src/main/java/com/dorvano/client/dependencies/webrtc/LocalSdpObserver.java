/*
 * Receives the result of creating a local session description, rewrites its SDP text from the
 * owning client's settings and bandwidth properties, and passes the result to the client's
 * executor. onCreateSuccess applies up to three independent edits in a fixed order: audio codec
 * preference, then video codec preference, then bit rates. Each edit works on the text the
 * previous one produced. When no edit applies, the original description object is passed on
 * unchanged. A creation failure is logged and reported to the owner as a peer connection error.
 */
package com.dorvano.client.dependencies.webrtc;

import java.util.Locale;

import org.json.JSONObject;
import org.webrtc.SessionDescription;

import app.callbacks.AppLog;
import sdp.SdpObserverBase;
import app.device.JsonUtils;

public final class LocalSdpObserver extends SdpObserverBase {

    // Owner
    final PeerConnectionClient owner;

    /**
     * Class constructor.
     * @param owner The owning <code>PeerConnectionClient</code>
     */
    public LocalSdpObserver(final PeerConnectionClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCreateSuccess(final SessionDescription sdp) {

        // Store the peer connection client
        final PeerConnectionClient owner = LocalSdpObserver.this.owner;
        final SessionDescription.Type type = sdp.type;
        AppLog.infoTagged(owner, String.format(Locale.US, "Local session description created. [type = '%s']", type));

        // Try to enhance the local session description
        String sdpString = sdp.description;
        // Becomes true when any edit runs, so a new SessionDescription is built only when the text
        // may have changed.
        boolean applySdp = false;

        // Get the SDP properties
        final JSONObject properties = PeerConnectionClient.getEvents(owner).getBandwidthProperties();

        // Prefer an audio codec
        if (PeerConnectionClient.isUsingIsac(owner)) {
            AppLog.debugTagged(owner, String.format(Locale.US, "Editing local session description audio. [type = '%s']", type));
            // The ISAC preference is applied first, and each later step receives the string
            // returned by this one.
            sdpString = PeerConnectionClient.preferCodec(sdpString, "ISAC", true);
            applySdp = true;
        }

        // Prefer a video codec
        if (owner.isVideoEnabled()) {
            AppLog.debugTagged(owner, String.format(Locale.US, "Editing local session description video. [type = '%s']", type));
            // The video codec name comes from the client config. The last argument is false here,
            // where the ISAC call passes true.
            sdpString = PeerConnectionClient.preferCodec(sdpString, PeerConnectionClient.getPreferredVideoCodec(PeerConnectionClient.getConfig(owner)), false);
            applySdp = true;
        }

        // Edit SDP for bit rate configurations
        if (properties != null) {

            // Log SDP
            AppLog.debugTagged(owner, String.format(Locale.US, "Editing local session description bandwidth. [type = '%s']", type));

            // Extract values
            final Integer defaultBitRate = PeerConnectionClient.getConfig(LocalSdpObserver.this.owner).videoMaxBitrate;
            // The maximum is the "max" property if present, otherwise the config's
            // videoMaxBitrate. The video start rate is "videoBitRate" if present, otherwise that
            // maximum. Example: config 1700 with {"max":1000,"min":300} gives max 1000, start 1000
            // and min 300; adding "videoBitRate":800 makes the start 800.
            Integer startBitRateKbps = defaultBitRate;
            final Integer maxBitRate = JsonUtils.getIntOrNull("max", properties);
            if (maxBitRate != null) {
                startBitRateKbps = maxBitRate;
            }
            final int maxBandwidthKbps = startBitRateKbps;
            final int minBandwidthKbps = JsonUtils.optIntOrDefault("min", properties);
            final Integer videoBitRate = JsonUtils.getIntOrNull("videoBitRate", properties);
            if (videoBitRate != null) {
                startBitRateKbps = videoBitRate;
            }
            final int videoBandwidthKbps = startBitRateKbps;

            // Edit video encoder bandwidths
            sdpString = PeerConnectionClient.setStartBitrate(videoBandwidthKbps, minBandwidthKbps, maxBandwidthKbps, "VP8", sdpString, true);
            sdpString = PeerConnectionClient.setStartBitrate(videoBandwidthKbps, minBandwidthKbps, maxBandwidthKbps, "VP9", sdpString, true);
            sdpString = PeerConnectionClient.setStartBitrate(videoBandwidthKbps, minBandwidthKbps, maxBandwidthKbps, "H264", sdpString, true);

            // Edit audio encoder bandwidth
            final Integer audioBitRate = PeerConnectionClient.getConfig(owner).audioStartBitrate;
            // The audio start rate is the config's audioStartBitrate unless "audioBitRate"
            // overrides it. It reuses the video min and max and passes false as the last argument,
            // where the video calls pass true.
            startBitRateKbps = audioBitRate;
            final Integer bitRate = JsonUtils.getIntOrNull("audioBitRate", properties);
            if (bitRate != null) {
                startBitRateKbps = bitRate;
            }
            sdpString = PeerConnectionClient.setStartBitrate(startBitRateKbps, minBandwidthKbps, maxBandwidthKbps, "opus", sdpString, false);

            // Mark SDP for change
            applySdp = true;
        }

        // Create a new session description
        final SessionDescription editedSdp = applySdp ? new SessionDescription(type, sdpString) : sdp;

        // Continue with the session description on the executor thread
        PeerConnectionClient.getExecutor().execute(new AssistanceHudFragment(owner, type, editedSdp, 1));
    }

    @Override
    public final void onCreateFailure(final String error) {
        // Log error
        final PeerConnectionClient owner = LocalSdpObserver.this.owner;
        // The failure callback gets only the error text, so the log names the fixed OFFER type.
        // The owner then receives the same text prefixed with "createSDP error: ".
        AppLog.errorTagged(owner, String.format(Locale.US, "Failed to create local session description. [type = '%s'; error = '%s']", SessionDescription.Type.OFFER, error));
        owner.reportPeerConnectionError("createSDP error: " + error);
    }
}
