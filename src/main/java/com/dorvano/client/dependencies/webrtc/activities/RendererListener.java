/*
 * Forwards remote-video renderer events to the activity. Each time it looks the activity up
 * through the weak reference and drops the event if the reference has been cleared.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import java.lang.ref.WeakReference;

import org.webrtc.RendererCommon;

public final class RendererListener implements RendererCommon.RendererEvents {
    final WeakReference activityRef;
    final WebRtcActivity activity;

    public RendererListener(final WebRtcActivity activity, final WeakReference activityRef) {
        this.activity = activity;
        this.activityRef = activityRef;
    }

    @Override
    public final void onFirstFrameRendered() {
        final WebRtcActivity webRtcActivity = (WebRtcActivity)this.activityRef.get();
        if (webRtcActivity != null) {
            // Kind 24 has no case of its own in ActivityActionTask, so the first frame triggers
            // its default layout update on the UI thread.
            webRtcActivity.runOnUiThread(new ActivityActionTask(webRtcActivity, 24));
        }
    }

    @Override
    public final void onFrameResolutionChanged(final int n, final int n2, final int n3) {
        final WebRtcActivity webRtcActivity = (WebRtcActivity)this.activityRef.get();
        if (webRtcActivity != null) {
            // Only width over height is kept, and the third argument is unused. For 1280 by 720,
            // the ratio is 1280 / 720.0 ≈ 1.78.
            webRtcActivity.setRemoteAspectRatio(n / (float)n2);
        }
    }
}
