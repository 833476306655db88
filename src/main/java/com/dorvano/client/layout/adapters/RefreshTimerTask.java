/*
 * Timer task that AssistanceQueueAdapter schedules every second. The Timer runs it on its own
 * thread, and it does no view work there; it posts a TimerRefreshRunnable through
 * MainThreadHandlers.
 */
package com.dorvano.client.layout.adapters;

import app.device.MainThreadHandlers;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask {
    final AssistanceQueueAdapter adapter;

    public RefreshTimerTask(AssistanceQueueAdapter assistanceQueueAdapter) {
        this.adapter = assistanceQueueAdapter;
    }

    @Override
    public final void run() {
        MainThreadHandlers.post(new TimerRefreshRunnable(this));
    }
}
