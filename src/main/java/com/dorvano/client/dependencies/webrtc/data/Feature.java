/*
 * Lists feature identifiers, with NONE as a distinct value; it carries no behaviour.
 */
package com.dorvano.client.dependencies.webrtc.data;

public enum Feature {
    NONE,
    AUGMENTED_REALITY,
    BARCODE_SCANNING,
    FREEZE,
    PHOTO_SHARING,
    SCREEN_SHARING
}
