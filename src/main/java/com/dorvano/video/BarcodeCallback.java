/*
 * Empty interface; InputBackend.barcodeScannerStart takes it as its callback argument.
 */
package com.dorvano.video;

public interface BarcodeCallback {
}
