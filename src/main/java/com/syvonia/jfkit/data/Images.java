package com.syvonia.jfkit.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap resizing and rotation.
 */
public final class Images {
    private Images() {}

    /**
     * The bitmap scaled down, keeping its aspect ratio, to fit the size. A bitmap that already fits
     * is returned as it is, or copied when a new instance is asked for.
     */
    public static Bitmap a(Bitmap bitmap, Geometry.Size maxSize, boolean createNewInstance) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float scale = Math.min(maxSize.getWidth() / width, maxSize.getHeight() / height);
        if (scale >= 1.0f) {
            return createNewInstance ? bitmap.copy(bitmap.getConfig(), bitmap.isMutable()) : bitmap;
        }
        final int newWidth = Math.max(1, Math.round(width * scale));
        final int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The bitmap rotated clockwise by the degrees. No rotation returns the bitmap itself unless a
     * new instance is asked for.
     */
    public static Bitmap b(Bitmap bitmap, float degrees, boolean createNewInstance) {
        if (degrees % 360.0f == 0.0f) {
            return createNewInstance ? bitmap.copy(bitmap.getConfig(), bitmap.isMutable()) : bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap resizeImage(Bitmap bitmap, Geometry.Size maxSize) {
        return a(bitmap, maxSize, false);
    }

    public static Bitmap rotateImage(Bitmap bitmap, float degrees) {
        return b(bitmap, degrees, false);
    }
}
