/*
 * Pairs a bitmap with the integer key it was registered under; only the bitmap can be read back.
 */
package com.dorvano.persistence;

import android.graphics.Bitmap;

public final class ImageThumbnail
{
    private final Bitmap bitmap;
    private final int index;

    public ImageThumbnail(int mapKey, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.index = mapKey;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }
}
