// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see org.webrtc.PeerConnection.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * The device's microphone and speaker through Android's audio classes, with its callbacks. While a call sends audio the
 * microphone is recorded (Android's AudioRecord, 16-bit mono PCM in 10 ms buffers) and each buffer goes to the samples
 * callback; nothing is coded, sent or played.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {

    /**
     * Records the microphone on a separate thread between setRecording(true) and
     * setRecording(false), passing each read buffer to the samples callback.
     */
    private static final int SAMPLE_RATE = 48000;
    private static final int BUFFER_BYTES = SAMPLE_RATE / 100 * 2;

    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    /** Recorded PCM samples. */
    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    /** Only the samples callback is used: with no playback and no hardware effects, the other options change nothing. */
    public static class Builder {
        private SamplesReadyCallback samplesReadyCallback;

        private Builder() {
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
            this.samplesReadyCallback = samplesReadyCallback;
            return this;
        }

        /**
         * The error callback is dropped, so recording failures reach no one, unlike WebRTC, which
         * reports init, start and runtime errors through it.
         */
        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback audioRecordErrorCallback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback audioTrackErrorCallback) {
            return this;
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(samplesReadyCallback);
        }
    }

    private final SamplesReadyCallback samplesReadyCallback;
    private Thread recorder;

    private JavaAudioDeviceModule(SamplesReadyCallback samplesReadyCallback) {
        this.samplesReadyCallback = samplesReadyCallback;
    }

    /** Starts or stops recording the microphone, as the engine does when a call starts or stops sending audio. */
    public synchronized void setRecording(boolean recording) {
        if (recording && recorder == null && samplesReadyCallback != null) {
            recorder = new Thread(this::record, "AudioRecordThread");
            recorder.start();
        } else if (!recording && recorder != null) {
            recorder.interrupt();
            recorder = null;
        }
    }

    private void record() {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_BYTES * 10);
        try {
            record.startRecording();
            byte[] buffer = new byte[BUFFER_BYTES];
            while (!Thread.currentThread().isInterrupted()) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0) {
                    samplesReadyCallback.onWebRtcAudioRecordSamplesReady(new AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1,
                            SAMPLE_RATE, Arrays.copyOf(buffer, read)));
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // Stopped.
        } finally {
            record.release();
        }
    }

    /**
     * The context is ignored here, unlike WebRTC, whose builder uses it to reach the system audio
     * service.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void release() {
        // This only stops recording, unlike WebRTC, whose release also frees the native audio
        // module.
        setRecording(false);
    }
}
