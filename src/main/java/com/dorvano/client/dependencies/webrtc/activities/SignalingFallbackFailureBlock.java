/*
 * Failure handler for a data-channel send. It logs the failure and then runs the given fallback
 * block, which the log message describes as falling back to the signaling socket. When a timestamp
 * map is supplied, the fallback runs at most once per key within the minimum interval, and the map
 * records when each key last fell back.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.data.Blocks;

import java.util.Map;

public final class SignalingFallbackFailureBlock implements Blocks.FailureBlock {
    public final LogTagSupplier logger;
    public final Map lastSentTimes;
    public final String key;
    public final long minIntervalMillis;
    public final DispatchBlock2 fallback;

    public SignalingFallbackFailureBlock(LogTagSupplier logger, Map lastSentTimes, String key, long minIntervalMillis, DispatchBlock2 fallback) {
        this.logger = logger;
        this.lastSentTimes = lastSentTimes;
        this.key = key;
        this.minIntervalMillis = minIntervalMillis;
        this.fallback = fallback;
    }

    @Override
    public final void i(Throwable throwable) {
        LogTagSupplier logger = this.logger;
        Map lastSentTimes = this.lastSentTimes;
        String key = this.key;
        long minIntervalMillis = this.minIntervalMillis;
        DispatchBlock2 fallback = this.fallback;
        AppLog.warnTagged(logger, "Failed to send packet through data channel... falling back to signaling socket.");
        // A null map turns throttling off, so every failure runs the fallback.
        if (lastSentTimes != null) {
            Map map = lastSentTimes;
            // Throttle fallbacks per key: skip if the last one is too recent.
            synchronized (map) {
                // The check and the store happen under the map's lock. This keeps two concurrent
                // failures for one key from both passing the check before either has written its
                // time.
                long currentTime = System.currentTimeMillis();
                Long lastSentTimeObject = (Long)map.get(key);
                // A key not yet in the map counts as last sent at 0. With minIntervalMillis 1000
                // and a stored 5000, failures at 5800 and 6000 are skipped, while one at 6001 runs
                // the fallback and stores 6001.
                long lastSentTime = lastSentTimeObject == null ? 0L : (long)lastSentTimeObject;
                if (lastSentTime + minIntervalMillis >= currentTime) {
                    AppLog.warnTagged(logger, "Aborted falling back to signaling socket: not enough time has passed since the last packet has been sent.");
                    return;
                }
                map.put(key, currentTime);
            }
        }
        // The fallback runs after the lock is released, with the new time already stored.
        fallback.b();
    }
}
