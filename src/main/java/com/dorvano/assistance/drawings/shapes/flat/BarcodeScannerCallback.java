package com.dorvano.assistance.drawings.shapes.flat;

/**
 * Drawing style for FlatBoundedShape shapes. STROKED is its default.
 */
public enum BarcodeScannerCallback {
	FILLED,
	STROKED;

	BarcodeScannerCallback() {
	}
}
