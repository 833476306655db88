/*
 * A java.util.TimerTask that, each time the timer fires, reads the ExpertAssistanceActivity from
 * its weak reference and passes it to Utilities.i with a UiActionDispatcher built with 18. The
 * activity may be null by then if it has been collected.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.application.UiActionDispatcher;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public final class ActivityTimerTask
extends TimerTask {
    final WeakReference activityRef;
    final ExpertAssistanceActivity activity;

    public ActivityTimerTask(ExpertAssistanceActivity activity, WeakReference reference) {
        this.activity = activity;
        this.activityRef = reference;
    }

    @Override
    public final void run() {
        Utilities.i((ExpertAssistanceActivity)this.activityRef.get(), new UiActionDispatcher(18), null);
    }
}
