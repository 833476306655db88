package com.dorvano.client.application;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.syvonia.jfkit.data.Blocks;

/**
 * A step of a picture task, chosen by kind. Kind 6 is the last step of a camera picture in an
 * expert chat channel: the bitmap that the read step left in the first slot of the array is turned
 * by the orientation that it left in the other array (degrees), then sent on the UI thread.
 */
public final class AppTaskBlock implements Blocks.Block {

    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public AppTaskBlock(int kind, Object target, Object first, Object second) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public void b() {
        final ExpertChatChannelFragment fragment = (ExpertChatChannelFragment) target;
        final Bitmap[] bitmaps = (Bitmap[]) first;
        final int[] orientations = (int[]) second;
        Bitmap bitmap = bitmaps[0];
        // Nothing was read, so there is nothing to send.
        if (bitmap == null) {
            return;
        }
        final int degrees = orientations[0];
        if (degrees != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        final Bitmap picture = bitmap;
        fragment.runOnUiThread(() -> fragment.sendPicture(picture));
    }
}
