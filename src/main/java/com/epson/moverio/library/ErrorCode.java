package com.epson.moverio.library;

import com.epson.moverio.library.usb.UsbErrorCode;

/**
 * Error codes.
 *
 */
public enum ErrorCode {
	/** Unknown error */
	UNKNOWN_ERROR("Unknown error"),
	/** Device by user specific */
	USER_SPECIFIC(null),
	/** Fatal (1) */
	FATAL("Fatal (1)"),
	/** Fatal (11)	*/
	FATAL_11("Fatal (11)"),
	/** Fatal (12)	*/
	FATAL_12("Fatal (12)"),
	/**	Unsupported operation */
	UNSUPPORTED_OPERATION("Unsupported operation"),
	/** USB Service is not available */
	USB_SERVICE_NOT_AVAILABLE("USB Service is not available"),
	/** No device was found */
	NO_DEVICE_FOUND("No device was found"),
	/** No device was selected */
	NO_DEVICE_SELECTED("No device was selected"),
	/** Failed to open device */
	FAILED_OPEN_DEVICE("Failed to open device"),
	/** USB transfer error */
	USB_TRANSFER_ERROR("USB transfer error"),
	/** Invalid video stream packet */
	INVALID_VIDEO_STREAM_PACKET("Invalid video stream packet"),
	/** Short packet */
	SHORT_PACKET("Short packet"),
	/** No enough memory */
	NO_MEMORY("No enough memory"),
	/** Unsupported machine */
	UNSUPPORTED_MACHINE("Unsupported machine"),
	/** Stopped */
	STOPPED("Stopped"),
	/** Invalid value */
	INVALID_VALUE("Invalid value"),
	/**	File is already opened */
	FILE_ALREADY_OPENED("File is already opened"),
	/**	File is not opened */
	FILE_NOT_OPENED("File is not opened"),
	/** Invalid frame size */
	INVALID_FRAME_SIZE("Invalid frame size"),
	/**	Error in driver */
	ERROR_IN_DRIVER("Error in driver"),
	/**	Invalid calling sequence */
	INVALID_CALLING_SEQUENCE("Invalid calling sequence"),
	/**	Invalid transfer type */
	INVALID_XFER_TYPE("Invalid transfer type"),
	/**	Invalid device */
	INVALID_VID_PID("Invalid device"),
	/**	Cannot use Codec */
	CANNOT_USE_CODEC("Cannot use Codec"),
	/**	Failed to decode */
	ERROR_DECODE("Failed to decode"),
	/**	Error at file I/O */
	ERROR_FILEIO("Error at file I/O"),
	/**	Invalid device configuration */
	INVALID_DEVICE_CONFIG("Invalid device configuration"),
	/**	Interrupted */
	INTERRUPTED("Interrupted"),
	/**	Unsupported device */
	UNSUPPORTED_DEVICE("Unsupported device"),
	/**	Too small buffer size */
	TOO_SMALL_BUFFER_SIZE("Too small buffer size"),
	/**	Failed to get descriptors */
	FAILED_GET_USB_DESCRIPTOR("Failed to get descriptors"),
	/**	Streaming started */
	STREAMING_STARTED("Streaming started"),
	/**	Streaming is not yet started */
	STREAMING_NOT_STARTED("Streaming is not yet started"),
	/**	Device was disconnected */
	DEVICE_DISCONNECTED("Device was disconnected"),
	/**	Capturing started */
	CAPTURING_STARTED("Capturing started"),
	/**	Still Image Capture is not supported */
	STILL_IMAGE_CAPTURE_NOT_SUPPORTED("Still Image Capture is not supported");

	/**
	 * Null only for USER_SPECIFIC, so toString returns null for that constant.
	 */
	public String message;

	ErrorCode(String message) {
		this.message = message;
	}

	/**
	 * Matches by constant name. A UsbErrorCode with no same-named constant here maps to
	 * UNKNOWN_ERROR rather than throwing. Each call scans all values.
	 */
	public static ErrorCode fromUsbCode(UsbErrorCode code) {
		String name = code.name();
		for (ErrorCode errorCode : ErrorCode.values()) {
			if (errorCode.name().equals(name)) {
				return errorCode;
			}
		}

		return UNKNOWN_ERROR;
	}

	@Override
	public String toString() {
		return message;
	}

	/**
	 * Reverse of fromUsbCode with the same name rule. A constant with no same-named UsbErrorCode,
	 * for example STOPPED if absent there, gives UsbErrorCode.UNKNOWN_ERROR.
	 */
	public static UsbErrorCode toUsbCode(ErrorCode code) {
		String name = code.name();
		for (UsbErrorCode errorCode : UsbErrorCode.values()) {
			if (errorCode.name().equals(name)) {
				return errorCode;
			}
		}

		return UsbErrorCode.UNKNOWN_ERROR;
	}
}
