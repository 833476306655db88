package com.dorvano.assistance.drawings.shapes.flat;

import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * The frame timer of an AnimatedImageShape: target holds a WeakReference to the shape. The
 * metadata-batch event and the sample writer that the shrinker had merged into this class were
 * Media3 code; that library runs it itself.
 */
public final class AppConfig implements Timers.TaskBlock {
	public final Object target;
	public final int flags;
	public final long avfPeriodNs;

	public AppConfig(Object key, long avfPeriodNs, int flags) {
		this.target = key;
		this.avfPeriodNs = avfPeriodNs;
		this.flags = flags;
	}

	/**
	 * Frame-timer task. Here avfPeriodNs carries the loop length in milliseconds and flags carries
	 * the frame count, as set by startFrameTimer.
	 */
	@Override
	public void b() {
		AnimatedImageShape shape = null;
		
		WeakReference wr = (WeakReference) this.target;
		Object target = Utilities.p(wr);
		if (target != null) {
			shape = (AnimatedImageShape) target;
			long vvfPeriodNs = this.avfPeriodNs;
			int flags = this.flags;
			AnimatedImageShape.advanceFrame(vvfPeriodNs, flags, shape);
		}

	}
}
