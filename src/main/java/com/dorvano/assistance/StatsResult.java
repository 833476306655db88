/*
 * Holds a running count, byte total and last bytes-received value.
 */
package com.dorvano.assistance;

public final class StatsResult {
    private static final String TAG = "StatsResult";
    public static final int SAMPLE_SIZE = 5;
    int count;
    double lastBytesReceived;

    double total;
}
