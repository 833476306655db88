package com.epson.moverio.library;

import com.epson.moverio.library.usb.UsbErrorCode;
import com.epson.moverio.library.usb.UsbException;

/**
 * The {@link Exception} thrown on errors from this library.
 *
 */
public class LibraryException extends Exception {
	/** The error code. */
	public ErrorCode error;

	/**
	 * Constructor.
	 *
	 * @param code  the {@link ErrorCode} number
	 */
	public LibraryException(ErrorCode code) {
		super(code.message);
		error = code;
	}

	/**
	 * Constructor.
	 *
	 * @param cause  the causative {@link UsbException}
	 */
	public LibraryException(UsbException cause) {
		// USER_SPECIFIC has no fixed text, so the cause's own message is kept. Other codes use
		// their fixed text.
		super(cause.errorCode == UsbErrorCode.USER_SPECIFIC ? cause.getMessage() : cause.errorCode.message);
		error = ErrorCode.fromUsbCode(cause.errorCode);
	}
}
