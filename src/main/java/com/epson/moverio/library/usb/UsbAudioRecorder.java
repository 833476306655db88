/*
 * Captures microphone audio with AudioRecord and forwards each block either to a native handle or
 * to a UsbRecorder codec. Which one is chosen by UsbFormatUtils.isUsbSupported(). start2 first
 * probes capture with a short-lived AudioRecord run by AudioStarter and waits on a shared lock for
 * the ready flag. It then records the negotiated format in fields and starts RecordingThread. That
 * thread reads into one reused AudioBuffer and hands each block to the listener and then to a
 * PacketSink. release clears recording, joins the thread and drops the native handle, so it should
 * follow start2.
 */
package com.epson.moverio.library.usb;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.epson.moverio.library.audio.AudioDataReceiver;

import java.util.Arrays;

/**
 * Provide methods to capture audio.
 *
 */
public final class UsbAudioRecorder implements UsbAudioSource, ActionBlock {
    /**
     * These fields hold the format that the probe recorder actually reported, not the values
     * requested in start2. RecordingThread builds its own AudioRecord from them.
     */
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
    public int bufferSize;
    public boolean ready;
    /**
     * This is volatile because release clears it on the caller's thread while RecordingThread
     * polls it on its own thread. Clearing it both ends the read loop and suppresses error
     * reports.
     */
    public volatile boolean recording;
    public DataListener listener;
    public boolean useVoiceRecognitionSource;
    public boolean useCamcorderSource;
    public boolean zeroOutput;
    /**
     * Object which receives the audio data.
     */
    public UsbCallback codecSink;
    public RecordingThread recordingThread;
    public long nativeHandle;

    /**
     * A write receives the shared buffer and the number of valid bytes from the last read. The
     * bytes after packetSize are stale.
     */
    public static interface PacketSink {
        void write(AudioBuffer buff, int packetSize) throws UsbException;
    }

    public interface DataListener {
    }

    /**
     * A native handle is created only when USB is supported. Otherwise nativeHandle stays 0, which
     * start2 accepts only on the non-USB path.
     */
    public UsbAudioRecorder() throws UsbException {
        this.bufferSize = -1;
        this.useCamcorderSource = false;
        this.ready = false;
        if (UsbFormatUtils.isUsbSupported()) {
            long[] handle = new long[1];
            UsbJNI.a(UsbJNI.n900(handle));
            nativeHandle = handle[0];
        }
    }

    /**
     * Joining is skipped when release runs on the recording thread itself, because that thread
     * cannot join itself. An interrupt during the join is re-asserted and not swallowed.
     * nativeHandle is zeroed after UsbJNI.m so that finalize or a second release does not pass it
     * again.
     */
    public final void release() {
        recording = false;
        if (recordingThread != null && recordingThread != Thread.currentThread()) {
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (nativeHandle != 0) {
            UsbJNI.m(nativeHandle);
        }
        nativeHandle = 0;
    }

    @Override
    public void finalize() {
        if (nativeHandle != 0) {
            UsbJNI.m(nativeHandle);
        }
        nativeHandle = 0;
    }

    /**
     * The requested channelCount and pcmEncodingBit are replaced by the values read back from the
     * probe, and the probe always uses 16-bit PCM. The listener is stored only after the probe
     * succeeds. A failed probe throws UsbException and leaves the previous format fields
     * unchanged.
     */
    @SuppressLint("NewApi")
    public void start2(final int sampleRate, int channelCount, int pcmEncodingBit, DataListener listener) throws UsbException {
        if (UsbFormatUtils.isUsbSupported() && nativeHandle == 0) {
            throw new IllegalStateException();
        }

        bufferSize = AudioRecord.getMinBufferSize(sampleRate, UsbFormatUtils.toCodecLevel(channelCount), AudioFormat.ENCODING_PCM_16BIT);

        // This clamp applies on the codec path only. For example, a minimum of 30000 bytes becomes
        // 51200, and the probe then gets a 102400-byte buffer. RecordingThread still reads
        // 1024-byte blocks on this path.
        if (!UsbFormatUtils.isUsbSupported() && 25600 < bufferSize) {
            bufferSize = 51200;
        }

        Object lock = new Object();
        AudioRecord ar = new AudioRecord(useCamcorderSource
                ? android.media.MediaRecorder.AudioSource.CAMCORDER
                : useVoiceRecognitionSource
                ? android.media.MediaRecorder.AudioSource.VOICE_RECOGNITION : android.media.MediaRecorder.AudioSource.MIC,
                sampleRate, UsbFormatUtils.toCodecLevel(channelCount),
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        // ready is reset before the starter runs so that a true value left by an earlier start2
        // cannot satisfy this wait.
        ready = false;
        new AudioStarter(this, ar, lock).start();

        // Wait up to 20 * 10 ms for the starter thread to report that audio could be read.
        for (int i = 0; i < 20; ++i) {
            try {
                Thread.sleep(10);
                synchronized (lock) {
                    if (ready) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                break;
            }
        }

        // The negotiated values are read before stop and release, because they come from the probe
        // instance.
        int sr = ar.getSampleRate();
        channelCount = UsbFormatUtils.fromCodecLevel(ar.getChannelConfiguration());
        pcmEncodingBit = UsbFormatUtils.fromColorSpace(ar.getAudioFormat());

        try {
            ar.stop();
        } catch (IllegalStateException ignore) {
        }
        ar.release();

        synchronized (lock) {
            if (!ready) {
                throw new UsbException("The audio buffer can not read.");
            }
        }

        this.sampleRate = sr;
        this.channelConfig = channelCount;
        this.audioFormat = pcmEncodingBit;

        if (UsbFormatUtils.isUsbSupported())
            UsbJNI.a(nativeHandle, bufferSize, sr, channelCount, pcmEncodingBit);
        this.listener = listener;

        // recording is set before the thread starts, so the first check in its loop already sees
        // true.
        recording = true;
        recordingThread = new RecordingThread();
        recordingThread.start();
    }

    public final static class AudioBuffer {
        public byte[] data;

        private AudioBuffer(int bufferSize) {
            this.data = new byte[bufferSize];
        }
    }

    /**
     * Passes captured audio to the codec recorder.
     */
    public class CodecSink implements PacketSink {
        @Override
        public void write(AudioBuffer buff, int packetSize) {
            if (codecSink != null) {
                try {
                    UsbRecorder usbRecorder = (UsbRecorder) codecSink;
                    if (buff == null) {
                        return;
                    }
                    // The listener has already received this same buffer by the time the sink
                    // runs. With zeroOutput set, only the codec gets silence.
                    if (zeroOutput) {
                        Arrays.fill(buff.data, (byte) 0);
                    }
                    if (usbRecorder.writeAudioData(buff.data, packetSize)) {
                        usbRecorder.signalAudioFrame();
                    }
                } catch (IllegalStateException e) {
                    ((AudioDataReceiver) UsbAudioRecorder.this.listener).onError(new UsbException(UsbErrorCode.CANNOT_USE_CODEC));
                }
            }
        }
    }

    /**
     * Passes captured audio to the native USB driver.
     */
    public class UsbSink implements PacketSink {
        @Override
        public void write(AudioBuffer buff, int packetSize) throws UsbException {
            UsbJNI.a(nativeHandle, buff.data, packetSize);
        }
    }


    public class RecordingThread extends Thread {
        @Override
        public void run() {
            Throwable t = null;
            AudioRecord r = null;
            try {
                // On the USB path the block size is the field computed in start2. On the codec
                // path it is fixed at 1024 bytes, and the AudioRecord gets twice the block size.
                int bufferSize = UsbAudioRecorder.this.bufferSize;
                PacketSink sink;
                if (UsbFormatUtils.isUsbSupported()) {
                    sink = new UsbSink();
                } else {
                    sink = new CodecSink();
                    bufferSize = 1024;
                }

                r = new AudioRecord(useCamcorderSource
                        ? android.media.MediaRecorder.AudioSource.CAMCORDER
                        : useVoiceRecognitionSource
                        ? android.media.MediaRecorder.AudioSource.VOICE_RECOGNITION : android.media.MediaRecorder.AudioSource.MIC,
                        UsbAudioRecorder.this.sampleRate, UsbFormatUtils.toCodecLevel(channelConfig),
                        UsbFormatUtils.toColorSpace(audioFormat), bufferSize * 2);
                AudioBuffer buff = new AudioBuffer(bufferSize);
                r.startRecording();
                while (recording) {
                    try {
                        // One buffer is reused for every read, so a listener that keeps audio must
                        // copy it before returning. A read of 0 or a negative value makes the loop
                        // sleep 10 ms and try again.
                        int read = r.read(buff.data, 0, buff.data.length);
                        if (read > 0) {
                            DataListener l;
                            if ((l = UsbAudioRecorder.this.listener) != null) {
                                ((AudioDataReceiver) l).onAudioData(buff);
                            }
                            sink.write(buff, read);
                        } else {
                            Thread.sleep(10);
                        }
                    } catch (Throwable ex) {
                        t = ex;
                        break;
                    }
                }
            } catch (Throwable ex) {
                t = ex;
            } finally {
                try {
                    // Report errors only while recording was not stopped on purpose.
                    if (t != null && recording) {
                        DataListener l;
                        // The listener must implement AudioDataReceiver, because it is cast for
                        // both onAudioData and onError. An InterruptedException ends recording
                        // without any report.
                        if ((l = listener) != null && !(t instanceof InterruptedException))
                            ((AudioDataReceiver) l).onError(t);
                    }
                } finally {
                    if (r != null) {
                        try {
                            r.stop();
                            r.release();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
    }
}
