/*
 * A Runnable that puts a bitmap from an Image into an ImageView. Posting it to the UI thread lets
 * a view be updated from other threads.
 */
package com.dorvano.client.layout.activities;

import android.widget.ImageView;

import com.syvonia.jfkit.data.Image;

public final class ImageBitmapTask implements Runnable {
    public final ImageView view;
    public final Image image;
    public final int variant;

    public ImageBitmapTask(ImageView view, Image image, int variant) {
        this.variant = variant;
        this.view = view;
        this.image = image;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            // Variant 0 uses the image's a() bitmap, and any other variant uses c(). The string
            // locals read here are not used.
            case 0:
                String action = ExpertFullScreenImageGalleryActivity.ACTION_FINISH;

                view.setImageBitmap(this.image.a());
                break;

            default:
                String extra = ExpertImageGalleryActivity.EXTRA_IMAGES;

                view.setImageBitmap(this.image.c());
        }
    }
}
