/*
 * An immutable capture format. equals and hashCode both use width, height and framerate, so equal
 * formats behave as the same key in hash maps and sets.
 */
package com.dorvano.client.dependencies.webrtc;

import java.util.Objects;

/**
 * A video capture format: frame size and frame rate.
 */
public final class CaptureFormat {

    public final int width;
    public final int height;
    public final int framerate;

    public CaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(other instanceof CaptureFormat)) {
            return false;
        }
        CaptureFormat format = (CaptureFormat) other;
        return width == format.width && height == format.height && framerate == format.framerate;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, framerate);
    }

    @Override
    public String toString() {
        // Width, height and frame rate of 1280, 720 and 30 give "1280x720@30".
        return width + "x" + height + "@" + framerate;
    }
}
