/*
 * Wraps one call to FlatBlink's fade runners as a Runnable: kind 0 runs runFadeIn and any other
 * kind runs runFadeOut, each given the shape, timing values, weak reference and completion block
 * captured at construction.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class DeviceOrientationListener implements Runnable {
	public final int kind;

	public final FlatBlink shape;
	public final long duration;
	public final WeakReference reference;
	public final Blocks.Block block;
	public final long interval;
	public final long startTime;

	public DeviceOrientationListener(FlatBlink shape, long duration, WeakReference reference, Blocks.Block block, long interval, long startTime, int kind) {
		this.kind = kind;
		this.shape = shape;
		this.duration = duration;
		this.reference = reference;
		this.block = block;
		this.interval = interval;
		this.startTime = startTime;
	}

	@Override public final void run() {
		int i = kind;

		switch (i) {
			case 0:
				// block is cast to ActionBlock here, so any other Block type throws
				// ClassCastException when run.
				FlatBlink.runFadeIn(shape, duration, reference, (ActionBlock) block, interval, startTime);
				break;
			default:
				FlatBlink.runFadeOut(shape, duration, reference, (ActionBlock) block, interval, startTime);
		}

	}
}
