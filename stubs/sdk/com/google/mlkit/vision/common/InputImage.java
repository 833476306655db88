/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common is not served by Maven
 * Central). It keeps the camera frame and its rotation for the barcode scanner stand-in.
 */
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {

    private final Image image;
    private final int rotationDegrees;
    /** A frame given as bytes (fromByteBuffer): planar YUV, its luminance plane first. */
    private ByteBuffer byteBuffer;
    private int width;
    private int height;

    /** android.graphics.ImageFormat.YV12. */
    public static final int IMAGE_FORMAT_YV12 = 842094169;

    private InputImage(Image image, int rotationDegrees) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        InputImage input = new InputImage(null, rotationDegrees);
        input.byteBuffer = byteBuffer;
        input.width = width;
        input.height = height;
        return input;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getWidth() {
        return image != null ? image.getWidth() : width;
    }

    public int getHeight() {
        return image != null ? image.getHeight() : height;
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
