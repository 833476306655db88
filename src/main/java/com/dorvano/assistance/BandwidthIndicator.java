/*
 * Turns WebRTC stats reports into a connection quality level and a bandwidth percentage for a
 * weakly held listener. Each update reads googRtt from the video send report and bytesReceived
 * from the video receive report into statsParser. It classifies quality from the derived rate and
 * the round-trip time. It then folds the rate into a three-slot moving average measured against a
 * cap of 600. Finally it reports the integer percentage and whether the level changed.
 */
package com.dorvano.assistance;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

import org.webrtc.StatsReport;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.roots.BaseLoggable;

public final class BandwidthIndicator extends BaseLoggable {

	private final StatsResult statsParser;
	/**
	 * Ring buffer of the last three rates; its length is maxSamples * 3.
	 */
	private final double[] samples;
	private final double targetPercent;
	private final int maxSamples;
	private final double maxBitrate;

	/**
	 * Held weakly so the indicator does not keep the listener alive; setListener stores a
	 * WebRtcActivity here.
	 */
	private WeakReference<BandwidthListener> listener;
	private double runningSum;
	private double percentage;
	private int sampleIndex;
	private int sampleCount;
    private double total;
    private double bandwidthAverage;
    public ConnectionQuality qualityLevel;
    private ConnectionQuality level;
    private int stableCount;

	public BandwidthIndicator() {
		super();
        level = ConnectionQuality.GOOD;
        stableCount = 0;
        targetPercent = 75.0;
        maxSamples = 1;
        maxBitrate = 600;
        runningSum = 0;
        samples = new double[maxSamples * 3];
		// Primes every slot with 75% of maxBitrate, 450, so averaging starts from there:
		// runningSum becomes 3 * 450 = 1350.
		double rate = maxBitrate * targetPercent / 100.0;
		percentage = 35.0;
		qualityLevel = ConnectionQuality.GOOD;
        sampleIndex = 1;
        // prime the mean rate calculator
        Arrays.fill(samples, rate);
        runningSum = samples.length * rate;
        sampleCount = 1;
        total = rate;
        statsParser = new StatsResult();
	}

	@Override
	public final String getLogTagPrefix() {
		return "BandwidthIndicator";
	}

	/**
	 * @return The running average of the recent bandwidth samples.
	 */
    public double getAverageBandwidth() {
        // bandwidthAverage stays 0.0 until an update computes it.
        if (sampleCount == 0)
            return 0.0;
        return bandwidthAverage;
    }

	public void setListener(WebRtcActivity activity) {
		listener = new WeakReference<>(activity);
	}

    public void update(StatsReport[] reports) {

        for (StatsReport report : reports) {
            if (report.type.equals("ssrc")) {
                HashMap<String, String> values = new HashMap<>();
                for (StatsReport.Value value : report.values) {
                    values.put(value.name, value.value);
                }
                String codecName = values.get("googCodecName");
                String mediaType = values.get("mediaType");
                if (codecName != null && mediaType != null && mediaType.equals("video")) {
                    if (report.id.endsWith("_send")) {
                        String rttText = values.get("googRtt");
                        int parsedRtt;
                        // A missing or unparseable googRtt leaves the previous round-trip time in
                        // statsParser.count.
                        if (rttText != null) {
                            try {
                                parsedRtt = Integer.parseInt(rttText);
                            } catch (NumberFormatException e) {
                                parsedRtt = -1;
                            }
                        } else {
                            parsedRtt = -1;
                        }
                        if (parsedRtt != -1) {
                            statsParser.count = parsedRtt;
                        }
                    } else if (report.id.endsWith("_recv")) {
                        String bytesText = values.get("bytesReceived");
                        double bytesReceived;
                        if (bytesText != null) {
                            try {
                                bytesReceived = Double.parseDouble(bytesText);
                            } catch (NumberFormatException e) {
                                bytesReceived = -1.0;
                            }
                        } else {
                            bytesReceived = -1.0;
                        }
                        if (bytesReceived != -1.0) {
                            // bytes received since the previous report, as kilobits divided by 5
                            statsParser.total = (bytesReceived - statsParser.lastBytesReceived) / 1024.0 * 8.0 / 5.0;
                            statsParser.lastBytesReceived = bytesReceived;
                        }
                    }
                }
            }
        }

        // A rate of exactly zero ends the update without touching the average or notifying the
        // listener.
        if(statsParser.total == 0) {
            return;
        }

        int rtt = statsParser.count;
        ConnectionQuality quality = ConnectionQuality.GOOD;
        // A positive rate below 300 gives BAD and below 150 gives CRITICAL. An RTT over 500 lowers
        // GOOD to BAD, and an RTT over 1000 forces CRITICAL. Example: rate 200 with RTT 1200 gives
        // CRITICAL.
        if (statsParser.total > 0 && statsParser.total < 300) {
            quality = ConnectionQuality.BAD;
        }
        if (statsParser.total > 0 && statsParser.total < 150) {
            quality = ConnectionQuality.CRITICAL;
        }
        if (rtt > 500) {
            if (quality != ConnectionQuality.CRITICAL) {
                quality = ConnectionQuality.BAD;
            }
        }
        if (rtt > 1000) {
            quality = ConnectionQuality.CRITICAL;
        }

        // stableCount restarts at 0 when quality crosses between GOOD and not GOOD relative to the
        // previous update's level, and otherwise counts consecutive updates on the same side.
        if (level == ConnectionQuality.GOOD && quality != ConnectionQuality.GOOD) {
            stableCount = 0;
        } else if (level != ConnectionQuality.GOOD && quality == ConnectionQuality.GOOD) {
            stableCount = 0;
        } else {
            stableCount++;
        }

        double bandwidth = statsParser.total;
        double bandwidthPercentage = 0.0;

        if (bandwidth > -1 && bandwidth >= 0) {
            sampleCount++;

            total += bandwidth;

            // Replaces the oldest slot in the sliding sum. Example from the primed state: a rate
            // of 300 at slot 0 makes runningSum 1350 + 300 - 450 = 1200. The average is then 400
            // and the percentage is 400 * 100 / 600 = 66.7, reported as 66.
            int effectiveIndex = (sampleIndex - 1) % samples.length;
            runningSum += bandwidth - samples[effectiveIndex];
            bandwidthAverage = runningSum / samples.length;
            bandwidthPercentage = Math.min(100, (bandwidthAverage * 100.0) / maxBitrate);
            percentage = bandwidthPercentage;
            samples[effectiveIndex] = bandwidth;
            sampleIndex++;
            // A NaN percentage fails every comparison, so it is reported as 100.
            if (!(bandwidthPercentage > -1)) {
                bandwidthPercentage = 100.0;
            }
        }

        boolean changeState = false;
        // changeState is true only on updates where quality differs from the last reported
        // qualityLevel.
        if (stableCount >= 0 && qualityLevel != quality) {
            qualityLevel = quality;
            changeState = true;
        }
        int bandWidth = Double.valueOf(bandwidthPercentage).intValue();


        BandwidthListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) {
            listener.onBandwidthChanged(this, bandWidth, changeState);
        }
        // Saved last so the next update's stableCount check compares against this quality.
        level = quality;
    }
}
