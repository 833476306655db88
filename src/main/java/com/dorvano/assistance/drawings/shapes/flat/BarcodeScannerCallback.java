package com.dorvano.assistance.drawings.shapes.flat;

/**
 * Drawing style for CameraChangeCallback shapes. STROKED is its default.
 */
public enum BarcodeScannerCallback {
	FILLED,
	STROKED;

	BarcodeScannerCallback() {
	}
}
