/*
 * Handles a successful image upload by logging the String result and passing it on to
 * completion.c; all three actionId branches do the same thing.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.LogTagSupplier;
import app.dispatch.HashUtils;

import com.syvonia.jfkit.data.Blocks;

public final class UploadSuccessCallback
    implements Blocks.SuccessBlock
{
    public final int actionId;
    public final LogTagSupplier logger;
    public final Blocks.Completion completion;

    /**
     * actionId comes last in the constructor, in the same position as in
     * ImageUploadFailureHandler.
     */
    public UploadSuccessCallback(LogTagSupplier logger, Blocks.Completion completion, int actionId) {
        this.actionId = actionId;
        this.logger = logger;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object result) {
        switch (actionId) {
            case 0: {
                // A non-String result throws ClassCastException here, while null passes the cast
                // and goes on to the log call and the completion.
                String uploadResult = (String)result;
                HashUtils.logSuccess("Image uploaded. [result = '", uploadResult, "']", logger);
                completion.c(uploadResult);
                return;
            }
            case 1:
            {
                String uploadResult = (String)result;
                HashUtils.logSuccess("Image uploaded. [result = '", uploadResult, "']", logger);
                completion.c(uploadResult);
                return;
            }
            default: {
                String uploadResult = (String)result;
                HashUtils.logSuccess("Image uploaded. [result = '", uploadResult, "']", logger);
                completion.c(uploadResult);
            }
        }
    }
}
