package com.dorvano.assistance.speech;

import app.callbacks.AppLog;
import app.device.MainThreadHandlers;
import app.dispatch.DispatchTask;

import com.syvonia.jfkit.data.Blocks;

import java.io.File;

/**
 * Block executed on {@link SpeechController speech conversion} completion.
 */
public final class SpeechCompletionBlock implements Blocks.Block {
    public final SpeechController owner;
    public final File file;
    public final long time;
    public final DispatchTask completion;

    /**
     * Initializes a new instance of {@link SpeechCompletionBlock}.
     * @param owner The {@link SpeechController speech controller} that invoked this block.
     * @param file Temporary file that receives the speech audio.
     * @param time Value handed back to the controller.
     * @param completion {@link DispatchTask Task} handed back to the controller.
     */
    public SpeechCompletionBlock(SpeechController owner, File file, long time, DispatchTask completion) {
        this.owner = owner;
        this.file = file;
        this.time = time;
        this.completion = completion;
    }

    @Override
    public final void b() {
        // The fields are copied into locals so the lambda captures plain values.
        SpeechController owner = this.owner;
        AppLog.infoTagged(owner, "Text to speech conversion executed.");
        File file = this.file;
        long time = this.time;
        DispatchTask completion = this.completion;
        // The log line runs on the calling thread. The result is always handled on the main
        // thread, whatever thread invoked this block.
        MainThreadHandlers.runOnMainThread(() -> SpeechController.handleConversionResult(owner, file, time, completion));
    }
}
