/*
 * Stand-in for ML Kit's BarcodeScannerOptions (ML Kit is not served by Maven Central): the set
 * of accepted barcode formats, as Barcode.FORMAT_* flags.
 */
package com.google.mlkit.vision.barcode;

public final class BarcodeScannerOptions {

    private final int formats;

    private BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public int getFormats() {
        return formats;
    }

    public static final class Builder {

        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int more : moreFormats) {
                formats |= more;
            }
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
