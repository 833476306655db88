/*
 * Stand-in for an absent helper of the Epson Moverio USB library: output pixel formats, the
 * cached answer whether the platform's USB stack is used, and error logging.
 */
package com.epson.moverio.library.usb;

import android.util.Log;

public final class UsbFormatUtils {
    /** Output pixel formats; code is the id the native converter takes (0 means none). */
    public enum PixelFormat {
        YUV420P(1),
        YUV420SP(2),
        YVU420SP(3),
        BMP24(4);

        public final int code;

        PixelFormat(int code) {
            this.code = code;
        }
    }

    /** Set once by UsbDeviceManager from the native check; null until then. */
    public static Boolean cachedResult = null;

    private UsbFormatUtils() {
    }

    public static boolean isUsbSupported() {
        return Boolean.TRUE.equals(cachedResult);
    }

    public static void logError(String message, Throwable error) {
        Log.e("UsbFormatUtils", message, error);
    }
}
