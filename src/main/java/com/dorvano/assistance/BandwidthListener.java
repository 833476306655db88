/*
 * Callback that receives the bandwidth percentage and whether the quality level changed.
 */
package com.dorvano.assistance;

public interface BandwidthListener {

	void onBandwidthChanged(BandwidthIndicator statsParser, int bandwidth, boolean changed);
}
