/*
 * Runnable that reports a speech recording failure to an AssistanceHudFragment;
 * SpeechDialogCallbacks builds it and posts it to the main thread. An error that matches err.a(-3,
 * "SpeechRecorder") is only logged as a warning. Any other failure is logged as an error, a
 * CONVERTING_TO_TEXT state is set back to READY, and the fragment's callbacks, if present, show a
 * conversion-error title and a retry option.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;

public final class SpeechErrorReporter implements Runnable {
    final public AssistanceHudFragment fragment;
    final public Throwable error;

    public SpeechErrorReporter(AssistanceHudFragment fragment, Throwable error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public void run() {
        final Error err = (Error) Utilities.b(Error.class, this.error);
        final AssistanceHudFragment fragment = this.fragment;
        // A null err takes the full failure path below.
        boolean error = err != null && err.a(-3, "SpeechRecorder");
        if (error) {
            AppLog.warnTagged(fragment, "Failed to stop speech recorder.");
            return;
        }
        AppLog.errorTagged(fragment, "Speech recording failed.");
        final AssistanceStatus status = fragment.assistanceStatus;
        // Only the converting state is reset; states such as RECORDING_AUDIO are left as they are.
        if (status.getRecordingStatus() == SpeechState.CONVERTING_TO_TEXT) {
            status.setRecordingStatus(SpeechState.READY);
        }
        FragmentCallbacks callbacks = fragment.getCallbacks();
        if (callbacks != null) {
            String err_str = fragment.getString(R.string.stt_conversion_error);
            callbacks.showTitle(err_str);
            callbacks.showRetry();
        }
    }
}
