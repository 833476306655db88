/*
 * Shows the seconds left until a deadline in a text view. It rewrites the text and reschedules
 * itself on the main thread until the activity has no assistance.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.os.SystemClock;
import android.widget.TextView;

import app.device.MainThreadHandlers;

import java.util.Locale;

public final class CountdownTicker implements Runnable {
    final long endTimeMillis;
    final WebRtcActivity activity;

    final TextView messageView;
    final String messageFormat;

    public CountdownTicker(AssistanceActivity activity, long endTimeMillis, TextView messageView, String messageFormat) {
        this.activity = activity;
        this.endTimeMillis = endTimeMillis;
        this.messageView = messageView;
        this.messageFormat = messageFormat;
    }

    @Override
    public final void run() {
        if (WebRtcActivity.getAssistance(activity) == null) {
            return;
        }

        float remainingSeconds = (endTimeMillis - SystemClock.uptimeMillis()) / 1000f;
        // Rounds to the nearest second and clamps at zero: 2300 ms left shows 2, and 400 ms past
        // the deadline shows 0 while ticking goes on.
        Object[] formatArgs = { Integer.toString(Math.max(0, Math.round(remainingSeconds))) };
        messageView.setText(String.format(Locale.getDefault(), messageFormat, formatArgs));

        // Update every half second
        MainThreadHandlers.postDelayed(this, 500L);
    }
}
