/*
 * Wraps a byte array with an int kind so the image can be decoded into a Bitmap on demand through
 * g(). Every kind decodes the whole array the same way, and BitmapFactory returns null for data it
 * cannot decode.
 */
package com.dorvano.network.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvonia.jfkit.data.Image;

public final class ByteArrayImageLoader implements Image.ImageLoader {
    public final int kind;
    public final byte[] bytes;

    public ByteArrayImageLoader(int kind, byte[] bytes) {
        this.kind = kind;
        this.bytes = bytes;
    }

    @Override
    public Bitmap g() {
        switch (kind) {
            case 0:
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            default:
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
