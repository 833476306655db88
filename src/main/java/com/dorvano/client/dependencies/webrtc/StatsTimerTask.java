package com.dorvano.client.dependencies.webrtc;

import java.util.TimerTask;

/**
 * Each tick of the stats timer runs the stats request on the client's executor.
 */
public final class StatsTimerTask extends TimerTask {

    public final PeerConnectionClient client;
    public final Runnable task;

    public StatsTimerTask(PeerConnectionClient client, Runnable task) {
        this.client = client;
        this.task = task;
    }

    @Override
    public void run() {
        PeerConnectionClient.getExecutor().execute(task);
    }
}
