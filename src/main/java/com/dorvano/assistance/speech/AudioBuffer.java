/*
 * Mutable, reusable holder for one audio chunk: flags, size, timestamp and bytes. update keeps the
 * caller's own array reference, not a copy, and reset swaps in a shared empty array and zeros the
 * rest.
 */
package com.dorvano.assistance.speech;

public final class AudioBuffer {
	private static final byte[] EMPTY_BYTES = {};

	private int flags;
	/**
	 * Stored exactly as given and never checked against data.length.
	 */
	private int size;
	private long timestamp;
	private byte[] data = AudioBuffer.EMPTY_BYTES;

	public final int getFlags() {
		return this.flags;
	}

	public final byte[] getData() {
		return this.data;
	}

	public final int getSize() {
		return this.size;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final void reset() {
		this.flags = 0;
		this.data = AudioBuffer.EMPTY_BYTES;
		this.size = 0;
		this.timestamp = 0L;
	}

	public final void update(long timestamp, final int size, final int flags, final byte[] data) {
		this.flags = flags;
		this.data = data;
		this.size = size;
		this.timestamp = timestamp;
	}
}
