package com.dorvano.assistance.speech;

import android.media.MediaPlayer;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.VideoFrameListener;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import app.callbacks.AppLog;
import app.consumers.ActivityConsumer;
import app.dispatch.DispatchTask;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Speech of one call: records the local voice through the {@link SpeechRecorder} and has it transcribed, and speaks
 * texts by having them converted to audio and playing the result, one text at a time. Its state goes to the call's
 * {@link AssistanceStatus}.
 */
public final class SpeechController extends BaseLoggable implements SpeechEvent {

    private final AssistanceStatus status;
    private final SpeechRecorder recorder = new SpeechRecorder();
    private final OperationQueue playbackQueue = OperationQueue.newSerialQueue("SpeechController.playback");
    private final CopyOnWriteArrayList<SpeechListener> listeners = new CopyOnWriteArrayList<>();

    public SpeechController(AssistanceStatus status) {
        this.status = status;
        recorder.setListener(this);
    }

    @Override
    public String getLogTagPrefix() {
        return "SpeechController";
    }

    public void addListener(SpeechListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SpeechListener listener) {
        listeners.remove(listener);
    }

    // MARK: Recording (speech to text)

    /**
     * Speech is ready in the call (READY); the call's recorded audio is to go to the returned listener, which hands each
     * chunk to the recorder.
     */
    public VideoFrameListener start() {
        status.setRecordingStatus(SpeechState.READY);
        return new AudioChunkForwarder(this, chunk -> ((ActivityConsumer) chunk).accept(recorder));
    }

    public boolean startRecording() {
        return recorder.start();
    }

    /** Stops the recorder and hands the recorded speech, transcribed from the given language, to the completion. */
    public void stopRecording(TranslationLanguage language, Blocks.Completion completion) {
        recorder.stopAndTranscribe(language, completion);
    }

    void onRecorderReadyChanged(SpeechRecorder source, boolean recording) {
        status.setRecordingStatus(recording ? SpeechState.RECORDING_AUDIO : SpeechState.READY);
    }

    void onRecorderStopped(SpeechRecorder source, boolean started) {
        status.setMicrophoneActive(started);
        if (!started) {
            status.setRecordingStatus(SpeechState.READY);
        }
    }

    void onRecorderRecordingEnded(SpeechRecorder source, boolean converting) {
        status.setSpeechSending(converting);
        status.setRecordingStatus(converting ? SpeechState.CONVERTING_TO_TEXT : SpeechState.DISPLAYING_RESULT);
    }

    // MARK: Speaking (text to speech)

    /**
     * Queues the text: it is converted from the source language into the voice of the target language and played;
     * the completion runs once it has been played or has failed.
     */
    public void speak(String text, TranslationLanguage source, TranslationLanguage target, long time, Runnable completion) {
        Hook<AsynchronousBlockOperation> hook = new Hook<>();
        AsynchronousBlockOperation operation = new AsynchronousBlockOperation(
                new SpeechSynthesisBlock(this, hook, text, source, target, time));
        hook.b(operation);
        if (completion != null) {
            operation.setCompletion(completion::run);
        }
        playbackQueue.addOperation(operation);
    }

    /** Plays the converted audio; the completion, which deletes the file and ends the operation, runs afterwards. */
    public static void handleConversionResult(SpeechController owner, File file, long time, DispatchTask completion) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getPath());
            player.setOnCompletionListener(mp -> {
                mp.release();
                owner.status.setPlaybackActive(false);
                completion.run();
            });
            player.prepare();
            owner.status.setPlaybackActive(true);
            player.start();
        } catch (Exception e) {
            AppLog.errorTagged(owner, "Failed to play converted speech: " + e.getMessage());
            player.release();
            owner.status.setPlaybackActive(false);
            completion.run();
        }
    }
}
