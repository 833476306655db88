/*
 * Pushes an int value into the call UI. Kind 0 sets it as the bandwidth percent on the meeting HUD
 * fragment. Any other kind converts it to a ConnectionQuality and passes that to the activity's
 * onRemoteStateChanged.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;

public final class QualityUpdateRunnable implements Runnable {
    public final int kind;
    public final WebRtcActivity owner;
    public final int value;

    public QualityUpdateRunnable(WebRtcActivity owner, int value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AssistanceHudFragment fragment = this.owner.getMeetingFragment();
                // When no meeting fragment is returned, the value is dropped and nothing keeps it
                // for a fragment that appears later.
                if (fragment == null) break;
                fragment.setBandwidthPercent(this.value);
                break;
            }
            default: {
                ConnectionQuality value;
                WebRtcActivity activity = this.owner;
                // A value fromPercent cannot map is treated as GOOD, so onRemoteStateChanged never
                // receives null.
                ConnectionQuality quality = ConnectionQuality.fromPercent(this.value);
                if (quality != null) {
                    value = quality;
                    activity.onRemoteStateChanged(value);
                    break;
                }
                value = ConnectionQuality.GOOD;
                activity.onRemoteStateChanged(value);
            }
        }
    }
}
