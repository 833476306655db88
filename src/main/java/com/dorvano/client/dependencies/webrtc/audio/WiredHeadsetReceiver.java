package com.dorvano.client.dependencies.webrtc.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows wired headset plugs (android.intent.action.HEADSET_PLUG) for the audio router.
 */
public final class WiredHeadsetReceiver extends BroadcastReceiver {
    private final AudioRouter router;

    public WiredHeadsetReceiver(AudioRouter router) {
        this.router = router;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // "state" is 1 while a headset is plugged in and 0 once it is removed.
        AudioRouter.setWiredHeadsetConnected(router, intent.getIntExtra("state", 0) == 1);
        router.updateAudioDeviceState();
    }
}
