/*
 * When run, sets a WebRtcActivity's capture zoom percentage, clamped to 0..1, and calls updateZoom
 * only when the stored value actually changes. A collected activity makes the block a no-op.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class ZoomFactorBlock implements Blocks.Block {
    public final WeakReference ref;
    public final float zoom;

    public ZoomFactorBlock(WeakReference ref, float zoom) {
        this.ref = ref;
        this.zoom = zoom;
    }

    @Override
    public final void b() {
        WebRtcActivity activity = (WebRtcActivity) this.ref.get();

        if (activity == null) return;

        float percent = this.zoom;
        // Out-of-range input is clamped: 1.4 becomes 1.0 and -0.2 becomes 0.0.
        float constrainedPercent = Math.min(Math.max(percent, 0.0F), 1.0F);
        // An unchanged value returns early, so repeated requests neither log nor call updateZoom
        // again.
        if (activity.zoomFactor == constrainedPercent) return;

        AppLog.debugTagged(activity, "Setting capture zoom factor percentage to '" + constrainedPercent + "'.");
        activity.zoomFactor = constrainedPercent;
        activity.updateZoom();
    }
}
