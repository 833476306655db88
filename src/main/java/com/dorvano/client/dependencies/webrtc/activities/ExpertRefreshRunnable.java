/*
 * Runnable that updates the expert screen's bandwidth display and, optionally, tells the other
 * side the connection quality. It sets the HUD's bandwidth percent from the stored index when the
 * HUD exists. When enabled, it sends a "bandwidth" command carrying the quality level's label
 * through the protocol handler.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.BandwidthIndicator;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;

public final class ExpertRefreshRunnable implements Runnable {

    public final ExpertAssistanceActivity activity;

    /**
     * The constructor takes this as reasonIndex, but run uses it as the percent shown on the HUD.
     */
    public final int index;

    public final boolean enabled;

    public final BandwidthIndicator assistance;

    public ExpertRefreshRunnable(
            final ExpertAssistanceActivity activity
            , final int reasonIndex
            , final boolean shouldSend
            , final BandwidthIndicator quality
    ) {
        this.activity = activity;
        this.index = reasonIndex;
        this.enabled = shouldSend;
        this.assistance = quality;
    }

    @Override
    public final void run() {
        final ExpertAssistanceActivity activity = this.activity;

        final AssistanceHudFragment hud = activity.getMeetingFragment();
        // A missing HUD only skips the display; the command is still sent when enabled is true.
        if (hud != null) {
            hud.setBandwidthPercent(this.index);
        }

        if (this.enabled) {
            final AssistanceProtocolHandler handler = activity.getProtocolHandler();
            // The indicator and its quality level must be non-null whenever enabled is true, since
            // both are dereferenced here.
            final ConnectionQuality key = this.assistance.qualityLevel;

            handler.sendCommand("bandwidth", key.label, false);
        }
    }
}
