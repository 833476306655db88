package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.client.dependencies.webrtc.fragments.MeetingFragment;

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
                MeetingFragment fragment = this.owner.getMeetingFragment();
                // Does nothing while no meeting fragment is present.
                if (fragment == null) break;
                fragment.setQualityLevel(this.value);
                break;
            }
            default: {
                ConnectionQuality value;
                WebRtcActivity activity = this.owner;
                // A value fromValue cannot map is treated as GOOD, so onRemoteStateChanged never
                // receives null.
                ConnectionQuality quality = ConnectionQuality.fromValue(this.value);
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
