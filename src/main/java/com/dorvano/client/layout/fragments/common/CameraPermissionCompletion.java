/*
 * Runs when the camera permission request finishes. On success it asks owner to launch the camera
 * with the stored context, intent and output file. Otherwise it logs under the supplied tag and
 * hands the context to fallback. The throwable argument is not read.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.content.Intent;

import com.syvonia.jfkit.data.Blocks;

import java.io.File;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

/**
 * Completion block that runs after camera permission has been requested.
 */
public final class CameraPermissionCompletion implements Blocks.SimpleCompletionBlock {

    public final BaseChatRoomFragment owner;
    public final ViewActionBlock fallback;
    public final Context context;
    public final Intent intent;
    public final File file;
    public final LogTagSupplier logger;

    public CameraPermissionCompletion(
            BaseChatRoomFragment parent,
            LogTagSupplier ref,
            ViewActionBlock block,
            Context ctx,
            Intent i,
            File f) {

        this.file = f;
        this.intent = i;
        this.context = ctx;
        this.fallback = block;
        this.owner = parent;
        this.logger = ref;
    }

    @Override
    public final void h(Throwable throwable, boolean completed) {
        // A false completed flag takes the fallback path, with or without a throwable.
        if (!completed) {
            AppLog.errorTagged(logger, "Failed to open camera: missing permission.");
            this.fallback.a_4(context);
        } else {
            this.owner.launchCamera(this.context, this.intent, this.file);
        }
    }
}
