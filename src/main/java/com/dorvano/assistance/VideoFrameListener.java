package com.dorvano.assistance;

/**
 * Receives each raw frame; the other arguments say how to read the buffer.
 */
public interface VideoFrameListener {
	/**
	 * Called with a raw video frame.
	 * @param bytes The raw image buffer.
	 * @param width The width of the image.
	 * @param height The height of the image.
	 * @param rotation The rotation of the image.
	 * @param mirror Whether the image is mirrored.
	 */
	void onFrame(byte[] bytes, int width, int height, int rotation, boolean mirror);
}
