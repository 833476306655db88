package com.dorvano.assistance;

import com.dorvano.assistance.speech.SpeechRecorder;

/**
 * Ends the recorder's speech-to-text conversion, and its recording, once a conversion has finished
 * or could not start; kind 1 is the recorder's own reset.
 */
public final class SpeechStateReset implements Runnable {
    public final int kind;
    public final SpeechRecorder recorder;

    public SpeechStateReset(int kind, SpeechRecorder recorder) {
        this.kind = kind;
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.setConverting(false);
        // Stopped, as abort() leaves it, so that the next recording can start.
        recorder.setStarted(false);
    }
}
