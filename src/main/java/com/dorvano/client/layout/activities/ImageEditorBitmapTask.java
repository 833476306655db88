/*
 * Same two-step launch as ImageEditorBitmapRetryTask, but for any Activity and passing true: kind
 * 0 enqueues a kind 1 copy on OperationQueue.j(), and other kinds open ImageEditorActivity with
 * bitmaps[0].
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.graphics.Bitmap;

import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

public final class ImageEditorBitmapTask implements Blocks.Block {
    public final int kind;
    public final Activity activity;
    public final Bitmap[] bitmaps;
    @Override public final void b() {
        switch (kind) {
            case 0:
                {
                    OperationQueue.j().e(new ImageEditorBitmapTask(activity, bitmaps, 1));
                    return;
                }
            default:
                // Element 0 is read when the queued copy runs, from the array it shares with the
                // kind 0 block; an empty array throws here.
                ImageEditorActivity.startWithImage(activity, bitmaps[0], true);
                return;
        }
    }

    public ImageEditorBitmapTask(final Activity activity, final Bitmap[] bitmaps, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.bitmaps = bitmaps;
    }
}
