/*
 * Kind 0 ramps alpha up from 0 in proportion to elapsed time over duration, and any other kind
 * ramps it down from 1.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Per-tick alpha update for a weakly held FlatBlink; the update is skipped once the shape is
 * collected.
 */
public final class BlinkTickBlock implements Timers.OnTickBlock {
	public final int kind;

	public final WeakReference reference;
	public final long startTime;
	public final long duration;

	public BlinkTickBlock(WeakReference weakReference, long startTime, long duration, int kind) {
		this.kind = kind;
		reference = weakReference;
		this.startTime = startTime;
		this.duration = duration;
	}

	@Override public final void b() {
		int i = kind;
		if (i != 0) {
			FlatBlink bs;
			WeakReference wr = reference;
			bs = (FlatBlink) Utilities.p(wr);
			if (bs != null) {
				// The float cast makes this a float division. For startTime 1000, duration 500 and
				// now 1250, it gives 1 - 250/500 = 0.5.
				bs.setAlpha(1.0f - (float)(System.currentTimeMillis() - startTime) / duration);
			}
		} else {
			FlatBlink bs;
			WeakReference wr = reference;
			bs = (FlatBlink) Utilities.p(wr);
			if (bs != null) {
				// Same ratio without the inversion: the same numbers give 0.5 here.
				bs.setAlpha((float)(System.currentTimeMillis() - startTime) / duration);
			}
		}
	}
}
