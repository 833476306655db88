/*
 * Stand-in for ML Kit's Barcode (ML Kit is not served by Maven Central): one decoded barcode,
 * its raw value, its bounds in the upright image and its value type (URL or text).
 */
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

public final class Barcode {

    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_QR_CODE = 256;

    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    private final String rawValue;
    private final Rect boundingBox;

    public Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** A value with an http or https scheme is a URL; anything else is text. */
    public int getValueType() {
        String value = rawValue == null ? "" : rawValue.trim().toLowerCase(java.util.Locale.US);
        return value.startsWith("http://") || value.startsWith("https://") ? TYPE_URL : TYPE_TEXT;
    }

    public UrlBookmark getUrl() {
        return getValueType() == TYPE_URL ? new UrlBookmark(rawValue.trim()) : null;
    }

    public static final class UrlBookmark {

        private final String url;

        UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
