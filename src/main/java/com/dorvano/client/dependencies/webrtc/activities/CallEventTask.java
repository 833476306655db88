/*
 * Reports that the ICE connection came up, passing the measured delay to the activity-specific
 * handler that the kind selects.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;

public final class CallEventTask implements Runnable {
    public final WebRtcActivity target;
    /**
     * The delay in milliseconds, as kind 0 logs it. The other kinds pass it on unchanged.
     */
    public final long delay;
    public final int kind;

    public CallEventTask(final WebRtcActivity target, final long delay, final int kind) {
        this.kind = kind;
        this.target = target;
        this.delay = delay;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Kind 0 needs the target to be an AssistanceActivity. It logs both the given
                // delay and the time since getCallStartTime. It leaves the loading state untouched
                // when errorOccurred is already set.
                final AssistanceActivity activity = (AssistanceActivity)this.target;
                AppLog.infoTagged(activity, "ICE connected, delay=" + this.delay + "ms");
                AppLog.infoTagged(activity, "Call connected: delay=" + (System.currentTimeMillis() - activity.getCallStartTime()) + "ms");
                if (!activity.errorOccurred) {
                    activity.setLoading(false);
                    return;
                }
                AppLog.warnTagged(activity, "Call is connected in closed or error state");
                return;
            }
            case 1: {
                WebRtcActivity.onIceConnected(this.target, this.delay);
                return;
            }
            default: {
                ExpertAssistanceActivity.onIceConnected((ExpertAssistanceActivity)this.target, this.delay);
            }
        }
    }
}
