/*
 * Stand-in for the JNI binding of the Epson Moverio USB library (its native .so can't be loaded
 * here): only the entry points the vendored Moverio classes call. With no native driver there is
 * no USB device: every call that would reach one answers NO_DEVICE, and a(int) turns that status
 * into the library's UsbException.
 */
package com.epson.moverio.library.usb;

import android.content.Context;

public final class UsbJNI {
    /** Status of a native call; 0 is success. */
    public static final int OK = 0;
    public static final int NO_DEVICE = -4;

    /** Error reported when the native driver is busy or absent. */
    public static final UsbErrorCode b = UsbErrorCode.NO_DEVICE_FOUND;

    private UsbJNI() {
    }

    /** Throws for a failed native status. */
    public static void a(int status) throws UsbException {
        if (status != OK) {
            throw new UsbException(UsbErrorCode.NO_DEVICE_FOUND);
        }
    }

    /** Throws for a failed native status. */
    public static void checkResult(int status) throws UsbException {
        a(status);
    }

    /** Binds the native library to the application; there is none to bind. */
    public static int n001(Context context) {
        return NO_DEVICE;
    }

    /** Library set-up, with the status of n001. */
    public static void initialize(int status) throws UsbException {
        a(status);
    }

    public static void release() {
    }

    /** Converts an image between pixel formats. */
    public static int n208(int sourceFormat, int width, int height, int srcPitch, int srcSlicePitch, byte[] src,
                           int targetFormat, int srcOffset, int dstPitch, byte[] dst, boolean vFlip, boolean hFlip) {
        return NO_DEVICE;
    }

    /** Converts an image between packed pixel formats. */
    public static int n200(int sourceFormat, int width, int height, int slicePitch, byte[] src, int targetFormat,
                           int srcOffset, byte[] dst) {
        return NO_DEVICE;
    }

    /** Library start-up; there is no driver to start. */
    public static void n000() {
    }

    /** Whether a previous native session is still busy: never. */
    public static boolean n014() {
        return false;
    }

    /** Whether the platform's own USB stack is used (no native driver). */
    public static boolean n204() {
        return true;
    }

    /** Opens a device from its file descriptor. */
    public static int n100(long[] handle, int fileDescriptor) {
        handle[0] = 0;
        return NO_DEVICE;
    }

    /** Creates a stream on an interface of an open device. */
    public static int n500(long[] handles, long parent, int index) {
        handles[0] = 0;
        return NO_DEVICE;
    }

    /** Converts a decoded frame to the output pixel format. */
    public static int n209(int colorFormat, int sourceWidth, int sourceHeight, int width, int height,
                           byte[] source, int destWidth, int destHeight, byte[] dest) {
        return NO_DEVICE;
    }

    /** Closes a device. */
    public static void a(long deviceHandle) {
    }

    /** Default interface of a device. */
    public static void a(long deviceHandle, int[] interfaceId) {
        interfaceId[0] = -1;
    }

    public static int b(long deviceHandle) {
        return 0;
    }

    public static int c(long deviceHandle) {
        return 0;
    }

    /** Destroys a stream. */
    public static void e(long streamHandle) {
    }

    /** Reads the unit descriptors of a stream: none. */
    public static void b(long streamHandle, byte[] buffer) {
        buffer[0] = 0;
    }

    /** Whether the stream needs a reset before use. */
    public static boolean h(long streamHandle) {
        return false;
    }

    public static void a(long streamHandle, long unitHandle, long selector, long[] value) throws UsbException {
        a(NO_DEVICE);
    }

    public static void a(long streamHandle, long unitHandle, long selector, int[] value) throws UsbException {
        a(NO_DEVICE);
    }

    public static void a(long streamHandle, long unitHandle, long selector, long value) throws UsbException {
        a(NO_DEVICE);
    }

    /** Starts streaming in the given format. */
    public static void a(long streamHandle, int format, int pixelFormat, int formatWidth, int formatHeight,
                         int width, int height, int frameInterval, boolean capture) throws UsbException {
        a(NO_DEVICE);
    }

    /** Stops streaming. */
    public static void g(long streamHandle) {
    }

    /** Closes a stream. */
    public static void f(long streamHandle) {
    }

    /** Reads one packet or frame; nothing arrives. */
    public static int a(long streamHandle, byte[] buffer) throws UsbException {
        a(NO_DEVICE);
        return 0;
    }

    /** Timestamp of the last frame. */
    public static long i(long streamHandle) {
        return 0L;
    }

    /** Hands a frame back to the stream. */
    public static void c(long streamHandle, byte[] buffer) {
    }

    public static void setTimestamped(long streamHandle, boolean timestamped) {
    }
}
