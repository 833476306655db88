package com.syvonia.jfkit.utilities;

import android.os.SystemClock;

/**
 * A minimum duration measured from a start: the time left of it, so a result can be shown no
 * earlier than the end of the interval.
 */
public final class TimeInterval {
    private static final long DEFAULT_DURATION_MILLIS = 1000L;

    private final long durationMillis = DEFAULT_DURATION_MILLIS;
    private long startMillis = SystemClock.elapsedRealtime();

    public final void b() {
        this.startMillis = SystemClock.elapsedRealtime();
    }

    public final void start() {
        b();
    }

    /**
     * Milliseconds left until the interval ends, never negative.
     */
    public final long a() {
        return Math.max(0L, this.durationMillis - (SystemClock.elapsedRealtime() - this.startMillis));
    }

    public final long getRemaining() {
        return a();
    }
}
