package com.dorvano.assistance;

/**
 * Receives each raw audio chunk; the other arguments say how to read the buffer.
 */
public interface VideoFrameListener {
	/**
	 * Called with a chunk of raw 16-bit PCM audio.
	 * @param data The buffer holding the chunk.
	 * @param offset Where the chunk starts in the buffer.
	 * @param size The length of the chunk in bytes.
	 * @param timestamp The audio level or time stamp the source gives with the chunk.
	 * @param frameBoundary Whether the chunk ends a frame (or clips, for the call's audio).
	 */
	void onAudioData(byte[] data, int offset, int size, int timestamp, boolean frameBoundary);
}
