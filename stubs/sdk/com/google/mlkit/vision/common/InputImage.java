/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common is not served by Maven
 * Central). It keeps the camera frame and its rotation for the barcode scanner stand-in.
 */
package com.google.mlkit.vision.common;

import android.media.Image;

public final class InputImage {

    private final Image image;
    private final int rotationDegrees;

    private InputImage(Image image, int rotationDegrees) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image, rotationDegrees);
    }

    public Image getMediaImage() {
        return image;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
