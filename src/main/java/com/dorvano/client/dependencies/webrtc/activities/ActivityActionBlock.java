/*
 * Applies one boolean flag to a WebRtcActivity, with kind choosing the action. Kinds 0 and 1 reach
 * the activity through a WeakReference and drop the action if it has been collected. Every other
 * kind casts target straight to WebRtcActivity and passes the flag to the static
 * updateFrameCallback.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.ShareMode;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class ActivityActionBlock implements Blocks.Block {

    /**
     * Kind also fixes the type target must have: a WeakReference for 0 and 1, a WebRtcActivity
     * otherwise; a mismatched pair throws ClassCastException in b().
     */
    public final int kind;

    public final Object target;
    public final boolean flag;

    public ActivityActionBlock(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.flag = z;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0:
                // A null get() means the activity is gone, so the barcode-scanning share mode is
                // skipped.
                WebRtcActivity webRtcActivity = (WebRtcActivity) ((WeakReference) this.target).get();
                if (webRtcActivity != null) {
                    webRtcActivity.setShareMode(ShareMode.BARCODE_SCANNING, this.flag);
                    return;
                }
                return;
            case 1:
                WebRtcActivity webRtcActivity2 = (WebRtcActivity) ((WeakReference) this.target).get();
                if (webRtcActivity2 != null) {
                    webRtcActivity2.setRecordingEnabled(this.flag);
                    return;
                }
                return;
            default:
                WebRtcActivity.updateFrameCallback((WebRtcActivity) this.target, this.flag);
                return;
        }
    }
}
