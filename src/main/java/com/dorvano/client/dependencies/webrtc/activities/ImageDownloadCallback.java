/*
 * Success and failure pair for an image download that logs each outcome with the URL and then
 * forwards it to one completion. Success passes the Image to completion.c, and failure passes the
 * error to completion.b with false.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import androidx.annotation.NonNull;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;

public final class ImageDownloadCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {

    @NonNull
    public final String imageUrl;

    @NonNull
    public final Blocks.Completion completion;

    @NonNull
    public final LogTagSupplier logTag;

    public ImageDownloadCallback(
            @NonNull final LogTagSupplier classLogger
            , @NonNull final String url
            , @NonNull final Blocks.Completion completion
    ) {
        this.logTag = classLogger;
        this.imageUrl = url;
        this.completion = completion;
    }

    // - Result blocks

    @Override
    public void a_4(Object value) {
        final Image image = (Image) value;

        // --
        final LogTagSupplier classLogger = ImageDownloadCallback.this.logTag;
        final String imageUrl = ImageDownloadCallback.this.imageUrl;
        // The URL follows a fixed prefix: for "a.png" the log reads "Image downloaded. a.png".
        final String format = "Image downloaded. ".concat(imageUrl);
        AppLog.infoTagged(classLogger, format);

        // ---
        final Blocks.Completion completion = this.completion;
        // The value is cast to Image before logging, so a different type fails before the
        // completion is called.
        completion.c(image);
    }

    @Override
    public void i(final Throwable e) {
        // -- log
        final LogTagSupplier classLogger = ImageDownloadCallback.this.logTag;
        final String imageUrl = ImageDownloadCallback.this.imageUrl;
        final String format = "Failed to download the image. ".concat(imageUrl);
        AppLog.errorTagged(classLogger, format);

        // -- callback
        final Blocks.Completion completion = this.completion;
        // Passes false as the second argument, where uploadImage's validation failures pass true.
        completion.b(e, false);
    }
}
