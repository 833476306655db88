/*
 * Turns each audio callback into an AudioChunkConsumer and passes it to the held consumer, which
 * decides where the chunk goes.
 */
package com.dorvano.assistance.speech;

import app.consumers.ActivityConsumer;

import com.dorvano.assistance.VideoFrameListener;

public final class AudioChunkForwarder implements VideoFrameListener {
    final ActivityConsumer count;
    final SpeechController owner;

    public AudioChunkForwarder(SpeechController owner, ActivityConsumer count) {
        this.owner = owner;
        this.count = count;
    }

    @Override
    public final void onAudioData(byte[] data, int offset, int length, int sampleRate, boolean last) {
        // Wraps the arguments as received, with no copy of the byte array made here.
        this.count.accept(new AudioChunkConsumer(data, offset, length, sampleRate, last));
    }
}
