package com.epson.moverio.library.usb;

/**
 * Exception class about USB Interface
 *
 */
public class UsbException extends Exception {
    /**
     * Instance of UsbErrorCode. This value may be null.
     */
    public UsbErrorCode errorCode;

    public UsbException(UsbErrorCode errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public UsbException(UsbErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    /**
     * Initialize instance
     *
     * @param message The detail message
     */
    public UsbException(String message) {
        // Errors created from a message alone get USER_SPECIFIC.
        super(message);
        this.errorCode = UsbErrorCode.USER_SPECIFIC;
    }

    /**
     * Initialize instance
     *
     * @param message   The detail message
     * @param throwable The cause information
     */
    public UsbException(String message, Throwable throwable) {
        super(message, throwable);
        this.errorCode = UsbErrorCode.USER_SPECIFIC;
    }

    public UsbException(UsbErrorCode errorCode) {
        // The message is the code's text, so for USER_SPECIFIC it is null.
        super(errorCode.toString());
        this.errorCode = errorCode;
    }
}
