package com.dorvano.client.dependencies.webrtc.activities;

import android.view.View;

import com.dorvano.client.databinding.VideoBindingBase;
import com.dorvano.client.glasses.R;

/**
 * Shows a call-screen state on the UI thread: kind 0 the docked area while docked, kind 1 the
 * video capturing indicators while recording.
 */
public final class FlagTask implements Runnable {

    public final WebRtcActivity activity;
    public final boolean flag;
    public final int kind;

    public FlagTask(WebRtcActivity activity, boolean flag, int kind) {
        this.activity = activity;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoBindingBase binding = activity.getVideoBinding();
        if (binding == null) {
            return;
        }
        View view = binding.getRoot().findViewById(kind == 0 ? R.id.docked_area : R.id.video_capturing_indicators);
        if (view != null) {
            view.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }
}
