/*
 * Receives broadcasts carrying a ChatRoomMessage under SOURCE_MESSAGE and passes it to a kind-9
 * CallbackHandler. That handler posts it to the activity on the main thread as ActivityTask kind
 * 0.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import androidx.core.content.IntentCompat;

public final class SourceMessageReceiver extends BroadcastReceiver {
    final WeakReference activityRef;
    final WebRtcActivity activity;

    public SourceMessageReceiver(final WebRtcActivity activity, final WeakReference activityRef) {
        super();
        this.activity = activity;
        this.activityRef = activityRef;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Broadcasts that arrive after the activity reference has been cleared are ignored.
        final WebRtcActivity webRtcActivity = (WebRtcActivity)this.activityRef.get();
        if (webRtcActivity != null) {
            // The intent itself is captured so the kind-9 handler can read its TITLE extra.
            Utilities.i((ChatRoomMessage)IntentCompat.getParcelableExtra(intent, "SOURCE_MESSAGE", ChatRoomMessage.class), new CallbackHandler(intent, 9, webRtcActivity), null);
        }
    }
}
