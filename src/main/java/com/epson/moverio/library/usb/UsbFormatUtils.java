/*
 * Static helpers for USB video and image handling. PixelFormat and PixelConversion supply the
 * numeric codes that convertImage and convertImageCompact pass to native code through UsbJNI, and
 * UsbJNI.checkResult can turn the native result into a UsbException. Paired to/from methods
 * translate between two code spaces and reject unknown values. findEncoder and findDecoder search
 * the platform MediaCodecList by MIME type.
 */
package com.epson.moverio.library.usb;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

@SuppressLint("DefaultLocale")
public final class UsbFormatUtils {
    public static Boolean cachedResult;
    
    /**
     * Each constant carries the numeric code handed to native conversion, grouped in decades: 1,
     * 10-13, 20-22 and 30-31.
     */
    public static enum PixelFormat {
        RGB565(1),
        GRAY8(10),
        GRAY8_RED(11),
        GRAY8_GREEN(12),
        GRAY8_BLUE(13),
        YUV420P(20),
        YUV420SP(21),
        YVU420SP(22),
        JPEG(30),
        BMP24(31);
        
        public int code;

        private PixelFormat(int code) {
            this.code = code;
        }
    }
    
    /**
     * Each constant pairs a source and a target format, and conversions read both codes from here.
     * Only these eleven pairs can be requested, and each has RGB565 on at least one side.
     */
    public static enum PixelConversion {
        RGB565_TO_RGB565    (PixelFormat.RGB565  , PixelFormat.RGB565),
        RGB565_TO_GRAY8     (PixelFormat.RGB565  , PixelFormat.GRAY8),
        RGB565_TO_GRAY8_RED (PixelFormat.RGB565  , PixelFormat.GRAY8_RED),
        RGB565_TO_GRAY8_GREEN(PixelFormat.RGB565  , PixelFormat.GRAY8_GREEN),
        RGB565_TO_GRAY8_BLUE(PixelFormat.RGB565  , PixelFormat.GRAY8_BLUE),
        RGB565_TO_YUV420P   (PixelFormat.RGB565  , PixelFormat.YUV420P),
        RGB565_TO_YUV420SP  (PixelFormat.RGB565  , PixelFormat.YUV420SP),
        GRAY8_TO_RGB565     (PixelFormat.GRAY8   , PixelFormat.RGB565),
        YUV420P_TO_RGB565   (PixelFormat.YUV420P , PixelFormat.RGB565),
        YUV420SP_TO_RGB565  (PixelFormat.YUV420SP, PixelFormat.RGB565),
        YVU420SP_TO_RGB565  (PixelFormat.YVU420SP, PixelFormat.RGB565);
        
        public PixelFormat source;
        public PixelFormat target;

        private PixelConversion(PixelFormat source, PixelFormat target) {
            this.source = source;
            this.target = target;
        }
    }
    
    /**
     * Maps 1 to 16 and 2 to 12, and any other input throws IllegalArgumentException.
     * fromCodecLevel is its exact inverse, so fromCodecLevel(toCodecLevel(2)) gives
     * fromCodecLevel(12), which is 2.
     */
    public static int toCodecLevel(int code) {
        switch (code) {
            case 1:
                return 16;
            case 2:
                return 12;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    public static int fromCodecLevel(int level) {
        switch(level) {
            case 12:
                return 2;
            case 16:
                return 1;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    /**
     * Maps 1 to 3 and keeps 2 as 2, and anything else throws. fromColorSpace reverses the mapping,
     * so the two must be edited together.
     */
    public static int toColorSpace(int code) {
        switch (code) {
            case 1:
                return 3;
            case 2:
                return 2;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    public static int fromColorSpace(int colorSpace) {
        switch(colorSpace) {
            case 3:
                return 1;
            case 2:
                return 2;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    

    /**
     * Walks REGULAR_CODECS in list order and returns the first encoder whose supported types match
     * ignoring case, so "VIDEO/AVC" matches "video/avc". It returns null when nothing matches,
     * including when mimeType is null, because equalsIgnoreCase(null) is false.
     */
    @SuppressLint("NewApi")
    public static MediaCodecInfo findEncoder(String mimeType) {
        MediaCodecList mediaCodeclist = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodeclist.getCodecInfos();
        for (int i = 0;i < codecInfos.length; ++i) {
            MediaCodecInfo codecInfo = codecInfos[i];
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; ++j) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }
   
    /**
     * Same search as findEncoder, but only over codecs that are not encoders, with the same
     * first-match and null-on-miss rules.
     */
    @SuppressLint("NewApi")
    public static MediaCodecInfo findDecoder(String mimeType) {
        MediaCodecList mediaCodeclist = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodeclist.getCodecInfos();
        for (int i = 0;i < codecInfos.length; ++i) {
            MediaCodecInfo codecInfo = codecInfos[i];
            if (!codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; ++j) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }
   
    public static void releaseNative() {
        UsbJNI.release();
    }
    
    /**
     * Logs under the fixed tag "UsbLib", with the caller's tag as the message text. It always
     * returns true, so callers can use it inside a boolean expression.
     */
    public static boolean logError(String tag, Throwable thr) {
        Log.e("UsbLib", tag, thr);
        return true;
    }
 
    public static boolean isUsbSupported() {
        return false;
    }
    
    /**
     * Sends the source and target codes taken from convertType, along with pitches, offsets and
     * flip flags, to native code. The native argument order puts the target code between src and
     * srcOffset, so keep that order when editing.
     */
    public static void convertImage(PixelConversion convertType, int width, int height,
            int srcPitch, int srcSlicePitch, byte[] src, int srcOffset, int dstPitch,
            byte[] dst, boolean vFlip, boolean hFlip) throws UsbException {
        UsbJNI.checkResult(UsbJNI.n208(
                convertType.source.code, width, height, srcPitch, srcSlicePitch, src,
                convertType.target.code, srcOffset, dstPitch, dst, vFlip, hFlip));
    }
    
    /**
     * Compact variant with a single slicePitch and no destination pitch or flips. The target code
     * again sits between src and srcOffset.
     */
    public static void convertImageCompact(PixelConversion convertType, int width, int height,
            int slicePitch, byte[] src, int srcOffset, byte[] dst) throws UsbException {
        UsbJNI.checkResult(UsbJNI.n200(
                convertType.source.code, width, height, slicePitch, src, convertType.target.code, srcOffset, dst));
    }
}
