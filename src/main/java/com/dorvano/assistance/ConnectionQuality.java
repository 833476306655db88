package com.dorvano.assistance;

/**
 * Three connection quality levels, each with a percent threshold and a label.
 */
public enum ConnectionQuality {

	BAD(66, "orange"),
	CRITICAL(33, "red"),
	GOOD(100, "ok");

	private static final ConnectionQuality[] ASCENDING = new ConnectionQuality[] {
		ConnectionQuality.CRITICAL,
		ConnectionQuality.BAD,
		ConnectionQuality.GOOD
	};

	public final String label;
	public final int threshold;

	ConnectionQuality(int threshold, String label) {
		this.label = label;
		this.threshold = threshold;
	}

	/**
	 * Returns the first level in ascending order whose threshold is at least percent: 50 gives
	 * BAD, 33 gives CRITICAL, and anything above 100 gives null.
	 */
	public static ConnectionQuality fromPercent(int percent) {
		for (ConnectionQuality cq : ASCENDING) {
			if (percent <= cq.threshold) {
				return cq;
			}
		}
		return null;
	}
}
