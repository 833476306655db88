/*
 * Consumer that takes a Long and posts a kind 1 TaskRunnable holding the hook to the main thread,
 * delayed by that value. RunnableTask kind 0 hands such a consumer to
 * AssistanceHudFragment.acceptAfterMinimum.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import java.util.function.Consumer;
import app.device.MainThreadHandlers;
import com.syvonia.jfkit.data.Hook;

public final class TimestampConsumer
    implements Consumer
{
    // Members [private]
    public final Hook hook;
    // End members [private]

    // Initialization
    public TimestampConsumer(Hook hook) {
        super();
        this.hook = hook;
    }
    // End initialization

    @Override
    public void accept(Object value)
    {
        final Long aLong = (Long) value;
        MainThreadHandlers.runOnMainThreadWithDelay(new TaskRunnable(1, hook), aLong);
    }
}
