package com.dorvano.assistance;

/**
 * Exception for WavFile.
 */
public class WavFile$WavFileException extends Exception {

	/**
	 * Instantiates an exception with a message.
	 * @param message exception message.
	 */
	public WavFile$WavFileException(final String message) {
		// Only a message is carried; this exception has no cause.
		super(message);
	}
}
