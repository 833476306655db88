/*
 * Runs one of two activity actions chosen by the action code. Code 0 handles a remote hang-up: it
 * logs, records remoteClosed when the flag is true and restarts the meeting timer with false. Any
 * other code enables or disables the HUD according to the flag.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;

public final class RemoteHangupRunnable implements Runnable {

    public final boolean flag;
    public final AssistanceActivity activity;
    public final int action;

    public RemoteHangupRunnable(final AssistanceActivity activity, final boolean flag, final int action) {
        this.action = action;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                final AssistanceActivity activity = this.activity;
                AppLog.infoTagged(activity, "Remote end hung up; dropping PeerConnection");
                final boolean flag = this.flag;
                // A false flag leaves remoteClosed as it was, so a hang-up never clears an earlier
                // true.
                if (flag) {
                    activity.remoteClosed = flag;
                }
                activity.startMeetingTimer(false);
                return;
            }
            default: {
                final boolean flag = this.flag;
                // The controls are the HUD's rows.
                com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment hud = this.activity.getHudFragment();
                if (hud != null) {
                    hud.setHudEnabled(flag);
                }
            }
        }
    }
}
