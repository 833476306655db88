package com.dorvano.assistance.speech;

import com.syvonia.jfkit.data.Blocks;

import app.device.MainThreadHandlers;

/**
 * Runs after a speech-to-text request has finished, whatever its outcome: the recorder leaves the
 * converting state through the given reset, on the main thread, where the call's views hear of it.
 */
public final class SpeechCleanupBlock implements Blocks.Block {
    public final SpeechRecorder recorder;
    public final int kind;
    public final Runnable reset;

    public SpeechCleanupBlock(SpeechRecorder recorder, int kind, Runnable reset) {
        this.recorder = recorder;
        this.kind = kind;
        this.reset = reset;
    }

    @Override
    public void b() {
        MainThreadHandlers.runOnMainThread(reset);
    }
}
