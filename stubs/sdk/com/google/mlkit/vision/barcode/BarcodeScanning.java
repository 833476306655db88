/*
 * Stand-in for ML Kit's BarcodeScanning entry point (ML Kit is not served by Maven Central).
 */
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
