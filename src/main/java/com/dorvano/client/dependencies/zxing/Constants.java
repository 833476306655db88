/*
 * Message codes shared with the scanner handler, and ARGB color values for the scanner's overlay
 * and result views.
 */
package com.dorvano.client.dependencies.zxing;

abstract class Constants {

    public abstract static class Messages {
        /**
         * Each code is distinct; RESTART_PREVIEW is sent after every decode.
         */
        public static final int DECODE = 0;
        public static final int DECODE_FAILED = 1;
        public static final int DECODE_SUCCEEDED = 2;
        public static final int QUIT = 3;
        public static final int RESTART_PREVIEW = 4;
    }


    public abstract static class Colors {
        /**
         * Colors are ARGB; the leading byte is alpha.
         */
        public static final int RESULT_VIEW = 0xB0000000;
        public static final int SCANNER_OVERLAY_MASK = 0x60000000;

        public static final int SCANNER_OVERLAY_LASER = 0xFFCC0000;
        public static final int RESULT_POINT = 0xC0FFBD21;
    }
}
