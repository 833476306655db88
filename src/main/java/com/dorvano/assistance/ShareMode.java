/*
 * Enumerates share modes: none, augmented reality, barcode scanning, freeze, photo, screen.
 */
package com.dorvano.assistance;

public enum ShareMode {
	NONE,
	AUGMENTED_REALITY,
	BARCODE_SCANNING,
	FREEZE,
	PHOTO_SHARING,
	SCREEN_SHARING
}
