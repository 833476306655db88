/*
 * Opens the image editor in two steps. Kind 0 enqueues a copy of itself with kind 1 on
 * OperationQueue.j(). Kind 1, or any other value, opens ImageEditorActivity with the first bitmap
 * and false.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.roots.BaseActivity;
import android.graphics.Bitmap;

import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

public final class ImageEditorBitmapRetryTask implements Blocks.Block {
    public final int kind;
    public final BaseActivity activity;
    public final Bitmap[] bitmaps;
    @Override public final void b() {
        switch (kind) {
            case 0:
                {
                    OperationQueue.j().e(new ImageEditorBitmapRetryTask(activity, bitmaps, 1));
                    return;
                }
            default:
                // Only bitmaps[0] is used, so an empty array throws
                // ArrayIndexOutOfBoundsException; the array reference is shared with the kind 0
                // instance, so an element stored after enqueueing is seen here.
                ImageEditorActivity.startWithImage(activity, bitmaps[0], false);
                return;
        }
    }

    public ImageEditorBitmapRetryTask(final BaseActivity activity, final Bitmap[] bitmaps, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.bitmaps = bitmaps;
    }
}
