/*
 * Holds one chunk of audio bytes with its offset, length, sample rate and last flag, and replays
 * them unchanged onto the VideoFrameListener passed to accept.
 */
package com.dorvano.assistance.speech;

import app.consumers.ActivityConsumer;

import com.dorvano.assistance.VideoFrameListener;

public final class AudioChunkConsumer implements ActivityConsumer {
    public final byte[] data;
    public final int offset;
    public final int length;
    public final int sampleRate;
    public final boolean last;

    public AudioChunkConsumer(byte[] data, int offset, int length, int sampleRate, boolean last) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.sampleRate = sampleRate;
        this.last = last;
    }

    /**
     * The target must be a VideoFrameListener; any other type throws ClassCastException.
     */
    @Override
    public final void accept(Object target) {
        boolean last = this.last;
        ((VideoFrameListener) target).onAudioData(data, offset, length, sampleRate, last);
    }
}
