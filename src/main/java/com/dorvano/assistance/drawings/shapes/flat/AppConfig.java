package com.dorvano.assistance.drawings.shapes.flat;

import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import common.ByteArrayBuffer;
import common.ListenerEvent;
import common.Preconditions;
import common.ValueConsumer;
import encoding.SampleEncoder;
import events.BatchListener;
import events.MessageBatch;
import samples.SampleWriter;
import samples.TimedValue;

/**
 * One type serving three roles, chosen by what target holds. As a ListenerEvent it holds a
 * MessageBatch; as a TaskBlock, a WeakReference to an AnimatedImageShape; as a ValueConsumer, a
 * SampleWriter. Each role casts, so a wrong pairing throws.
 */
public final class AppConfig implements Timers.TaskBlock, ListenerEvent, ValueConsumer {
	public final Object target;
	public final int flags;
	public final long avfPeriodNs;

	public AppConfig(Object key, long avfPeriodNs, int flags) {
		this.target = key;
		this.avfPeriodNs = avfPeriodNs;
		this.flags = flags;
	}

	public AppConfig(MessageBatch key, int flags, long avfPeriodNs, long vvfPeriodNs) {
		this.target = key;
		this.flags = flags;
		this.avfPeriodNs = avfPeriodNs;
	}

	@Override public void invoke(Object listener) {
		MessageBatch message = (MessageBatch) this.target;
		long period = this.avfPeriodNs;
		BatchListener batchListener = (BatchListener) listener;
		batchListener.onEvent(message, this.flags, period);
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

	@Override public void accept(Object value) {
		TimedValue timedValue = (TimedValue) value;
		SampleWriter writer = (SampleWriter) this.target;
		Preconditions.checkNotNull(writer.source);
		byte[] encoded = SampleEncoder.encode(timedValue.values, timedValue.duration);

		ByteArrayBuffer buffer = writer.buffer;
		int length = encoded.length;
		buffer.reset(length, encoded);

		writer.output.writeData(buffer, encoded.length, 0);
		long startTime = timedValue.startTime;
		long time = this.avfPeriodNs;
		// With this start time (Long.MIN_VALUE + 1), the source offset must still be
		// Long.MAX_VALUE, and time stays avfPeriodNs.
		if (startTime == -9223372036854775807L) {
			long offset = writer.source.timeOffset;
			Preconditions.checkState(offset == Long.MAX_VALUE);
		} else {
			long offset = writer.source.timeOffset;
			// An offset of Long.MAX_VALUE adds startTime to avfPeriodNs. Any other offset replaces
			// it, e.g. offset 1000 with startTime 20 gives 1020.
			if (offset == Long.MAX_VALUE) {
				time += startTime;
			} else {
				time = offset + startTime;
			}
		}
		// Bit 0 is always set in the flags passed on.
		writer.output.writeMetadata(time, this.flags | 1, encoded.length, 0, null);
	}
}
