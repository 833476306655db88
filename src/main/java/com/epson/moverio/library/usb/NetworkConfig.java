/*
 * Records frames from a UvcVideoStream, with optional audio, into an MPEG-4 file, in one of two
 * modes chosen by UsbFormatUtils.isUsbSupported(). When that returns true, settings, start and
 * stop are handed to UsbJNI along with a native handle created in the constructor. Otherwise start
 * builds an H.264 MediaCodec encoder, an optional AAC encoder and a MediaMuxer. Frames given to
 * writeVideoFrame and writeAudioData are queued into the encoders, and one drain thread per codec,
 * woken by signalVideoFrame or signalAudioFrame, moves encoded output into the muxer. Output that
 * appears before every needed track format is known is held in pending queues and flushed when the
 * muxer starts.
 */
package com.epson.moverio.library.usb;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Class that provides encoding functions of video and audio streams.<br/>
 * This class can also write the encoded data to a file.
 */
@SuppressLint("NewApi")
public final class NetworkConfig implements UsbCallback {
    /**
     * Guards videoPending and is the monitor VideoDrainTask sleeps on; stop also takes it around
     * stopping and releasing the video codec.
     */
    public static final Object videoLock = new Object();
    /**
     * The audio counterpart of videoLock, guarding audioPending and waking AudioDrainTask.
     */
    public static final Object audioLock = new Object();
    /**
     * drainCodec waits on this until the muxer has started; startMuxerIfReady and stop both notify
     * it, so the waiter wakes either to write or to give up.
     */
    public static final Object muxerLock = new Object();
    /**
     * stop waits on this for up to a second after raising a stopping flag; the drain threads and
     * the write methods notify it once they see the flag.
     */
    public static final Object stopLock = new Object();

    /**
     * Base time for presentation timestamps, pts = System.nanoTime()/1000 - lastTimeUs. It is
     * static, so every instance shares it, and start and stop reset it.
     */
    public static long lastTimeUs;

    /**
     * Zero means no native recorder; in supported mode ensureOpened rejects calls while it is
     * zero.
     */
    public long nativeHandle;

    public UvcVideoStream camera;

    public String outputPath;
    public MediaFormat videoOutputFormat;
    public MediaFormat audioOutputFormat;
    public MediaCodec videoCodec, audioCodec;
    public MediaCodec.BufferInfo videoBufferInfo, audioBufferInfo;
    /**
     * Output buffer indices held back while the muxer is not started; kept in step with
     * videoPendingInfos, one index per info, and drained in FIFO order.
     */
    public LinkedList<Integer> videoPendingIndices;
    public LinkedList<Integer> audioPendingIndices;
    /**
     * Copies of BufferInfo for held-back audio buffers, paired in order with audioPendingIndices.
     */
    public LinkedList<MediaCodec.BufferInfo> audioPendingInfos;
    public LinkedList<MediaCodec.BufferInfo> videoPendingInfos;
    public MediaMuxer muxer;

    public boolean muxerStarted = false;
    public int videoTrack = -1;
    public int audioTrack = -1;
    /**
     * Count of frames signalled but not yet drained; raised by signalVideoFrame and lowered by
     * VideoDrainTask, both under videoLock.
     */
    public int videoPending = 0;
    public int audioPending = 0;
    public boolean recording;
    public boolean audioStopping = false;
    public boolean videoStopping = false;
    /**
     * pitch comes from camera.getWidth() while width and height come from the camera format, and
     * it is passed to the image conversion separately from width.
     */
    public int width, height, pitch;
    public int bitrate = 1000000;
    /**
     * Zero or less lets prepareEncoders derive the rate from the camera; a positive value also
     * enables the frame throttling in writeVideoFrame.
     */
    public int frameRate = 0;
    /**
     * Minimum milliseconds between accepted frames; it stays 0 (no throttling) unless frameRate
     * was positive when prepareEncoders ran.
     */
    public int frameIntervalMs = 0;
    public long lastFrameMs = 0L;
    /**
     * Conversion from camera pixels to the encoder's YUV layout; set to planar by the constructor
     * in fallback mode and replaced by prepareEncoders if the encoder lists a matching color
     * format.
     */
    public UsbFormatUtils.PixelConversion colorFormat;
    /**
     * Sized for YUV 4:2:0, width*height*3/2 bytes; for example 640x480 gives 460800.
     */
    public byte[] yuvBuffer;
    public boolean codecsStarted = false;
    public boolean fileOpened;
    public UsbAudioSource audioSource;

    /**
     * Rejects a null camera with IllegalArgumentException. In supported mode the native recorder
     * is created and its handle is read back from a one-element array; otherwise only the audio
     * listener is kept as audioSource.
     */
    public NetworkConfig(UvcVideoStream camera, UsbAudioRecorder audioListener) throws UsbException {
        if (camera == null) {
            throw new IllegalArgumentException();
        }

        this.camera = camera;

        if (UsbFormatUtils.isUsbSupported()) {
            long[] syncRecorder = new long[1];
            // A null listener is passed as 0L.
            int error = UsbJNI.n700(syncRecorder, camera.nativeHandle, audioListener == null ? 0L : UsbJNI.a(audioListener), 0);
            UsbJNI.a(error);

            nativeHandle = syncRecorder[0];
        } else {
            colorFormat = UsbFormatUtils.PixelConversion.RGB565_TO_YUV420P;

            if (audioListener != null) {
                audioSource = audioListener;
            }
        }
    }

    /**
     * Set the bit rate of the encoded data.
     *
     * @param bitrate Video bit rate in bits per second.
     *
     * @throws UsbException
     * @attribute UsbException UsbErrorCode.RECORDING_STARTED
     * @attribute UsbException UsbErrorCode.INVALID_VALUE - if bitrate is zero or negative.
     */
    public void setBitrate(int bitrate) throws UsbException {
        boolean isUsbSupported = UsbFormatUtils.isUsbSupported();
        if (!isUsbSupported) {
            // Fallback mode stores any value without the range or recording checks;
            // prepareEncoders uses it as KEY_BIT_RATE on the next start.
            this.bitrate = bitrate;
            return;
        }
        // Both checks apply only in supported mode: the handle must exist and recording must not
        // have begun.
        ensureNotRecording();
        if (bitrate <= 0) {
            throw new UsbException(UsbErrorCode.INVALID_VALUE);
        }

        UsbJNI.d(nativeHandle, bitrate);
    }

    /**
     * Set the frame rate of the data to be encoded.
     *
     * @param frameRate Frame rate of the encoded data.
     * @throws UsbException
     * @attribute UsbException UsbErrorCode.RECORDING_STARTED
     * @attribute UsbException UsbErrorCode.INVALID_VALUE - if frameRate is not between 1 and 59.
     */
    public void setFrameRate(int frameRate) throws UsbException {
        boolean isUsbSupported = UsbFormatUtils.isUsbSupported();
        if (!isUsbSupported) {
            // Fallback mode accepts any value; zero or negative later means derive the rate from
            // the camera, so the 1 to 59 range is enforced only below.
            this.frameRate = frameRate;
            return;
        }

        ensureNotRecording();

        // Accepts 1 through 59; 0 and 60 both throw.
        if (frameRate <= 0 || frameRate >= 60) {
            throw new UsbException(UsbErrorCode.INVALID_VALUE);
        }

        UsbJNI.c(nativeHandle, frameRate);
    }

    /**
     * Only zeroes nativeHandle, after which ensureOpened fails in supported mode.
     */
    @Override
    public void finalize() {
        if (nativeHandle == 0) {
            return;
        }

        nativeHandle = 0;
    }

    /**
     * Never throws in fallback mode, since no native handle is used there.
     */
    public final void ensureOpened() throws UsbException {
        boolean isUsbSupported = UsbFormatUtils.isUsbSupported();
        if (isUsbSupported && nativeHandle == 0) {
            throw new UsbException(UsbErrorCode.INVALID_CALLING_SEQUENCE);
        }
    }

    public final void ensureNotRecording() throws UsbException {
        ensureOpened();
        if (recording) {
            throw new UsbException(UsbErrorCode.RECORDING_STARTED);
        }
    }

    /**
     * Shares the instance monitor with writeVideoSample and writeAudioSample, so new samples
     * cannot interleave with the pending flush below. It waits for the video format and, when
     * audio is present, the audio format too; the tracks are added before muxer.start(), as
     * MediaMuxer requires.
     */
    public final synchronized void startMuxerIfReady() {
        if (muxer == null || muxerStarted || videoOutputFormat == null) {
            return;
        }

        if (audioSource != null && audioOutputFormat == null) {
            return;
        }

        videoTrack = muxer.addTrack(videoOutputFormat);
        if (audioSource != null) {
            audioTrack = muxer.addTrack(audioOutputFormat);
        }

        muxer.start();
        // Set before the flush so that writeVideoSample and writeAudioSample below write straight
        // to the muxer instead of queueing the buffers again.
        muxerStarted = true;

        // Wakes drain threads blocked in drainCodec waiting for the muxer.
        synchronized (muxerLock) {
            muxerLock.notifyAll();
        }

        // Write frames that have not been written
        MediaCodec.BufferInfo pendingInfo;
        while ((pendingInfo = videoPendingInfos.poll()) != null) {
            // Polled in step with the info queue; the two lists always grow together in
            // writeVideoSample.
            int index = videoPendingIndices.poll();
            writeVideoSample(videoCodec, index, pendingInfo);
        }

        if (audioSource != null) {
            while ((pendingInfo = audioPendingInfos.poll()) != null) {
                int pending = audioPendingIndices.poll();
                writeAudioSample(audioCodec, pending, pendingInfo);
            }
        }
    }

    /**
     * Must run before the codecs start; outputPath has to be set by setOutputPath first. It resets
     * the track and format state, opens the muxer, configures the video encoder and, when there is
     * an audio source, the audio encoder. Anything thrown here is caught by start, which then
     * calls stop.
     */
    public final void prepareEncoders() throws UsbException, IOException {
        muxerStarted = false;
        videoTrack = -1;
        audioTrack = -1;
        videoOutputFormat = null;
        audioOutputFormat = null;

        // Each start creates a new MediaMuxer, writing to outputPath.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        videoPendingIndices = new LinkedList<>();
        videoPendingInfos = new LinkedList<>();

        // Video encoder spec
        MediaCodecInfo videoCodecInfo = UsbFormatUtils.findEncoder("video/avc");
        videoCodec = MediaCodec.createByCodecName(videoCodecInfo.getName());
        width = camera.getFormatWidth();
        height = camera.getFormatHeight();
        // The source row stride is taken from the camera width, separately from the encoded width.
        pitch = camera.getWidth();

        yuvBuffer = new byte[((width * height) * 3) / 2];

        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        // Bit rate
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        int fps = 0;
        // With no explicit rate, fps defaults to 10 or is computed as 10000000 / the camera
        // format's frame interval, e.g. 333333 gives 30. An interval of 0 keeps the default and
        // avoids dividing by zero.
        if (frameRate <= 0) {
            fps = 10;
            if (camera.format != null) {
                int interval = camera.format.getFrameInterval();
                if (interval != 0) {
                    fps = 10000000 / interval;
                }
            }
        } else {
            fps = frameRate;
            // For example, 30 fps gives 1000/30 - 3 = 30 ms between accepted frames.
            frameIntervalMs = 1000 / fps - 3;
        }

        // Frames per second
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);

        // Check the supported colors of the video encoder.
        MediaCodecInfo.CodecCapabilities capabilities = videoCodecInfo.getCapabilitiesForType("video/avc");
        // Takes the first color format the encoder lists that is either semi-planar or planar, and
        // picks the matching conversion. If none matches, KEY_COLOR_FORMAT is set to 0 and the
        // conversion keeps its earlier value.
        int colorFormat = 0;
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int color = capabilities.colorFormats[i];
            if (color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
                    || color == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
                    || color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                colorFormat = color;
                this.colorFormat = UsbFormatUtils.PixelConversion.RGB565_TO_YUV420SP;
                break;
            } else if (color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                colorFormat = color;
                this.colorFormat = UsbFormatUtils.PixelConversion.RGB565_TO_YUV420P;
                break;
            } else {
                continue;
            }
        }

        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // key frame interval 1s
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // Configured as an encoder with no surface or crypto; input arrives as byte buffers from
        // writeVideoFrame.
        videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        videoBufferInfo = new MediaCodec.BufferInfo();

        // Video-only recording stops here, leaving audioCodec and its queues null.
        if (audioSource == null) {
            return;
        }

        MediaCodecInfo audioCodecInfo = UsbFormatUtils.findEncoder("audio/mp4a-latm");
        if (audioCodecInfo == null) {
            throw new UsbException("Error: can not get audio codec info.");
        }

        // Defaults used when audioSource is neither subclass; in that case bufferSize stays 0 and
        // aacBitrate stays -1.
        int sampleRate = 44100;
        int channels = 2;
        int bufferSize = 0;
        int aacBitrate = -1;

        if (audioSource instanceof UsbAudioRecorder) {
            UsbAudioRecorder recorder = (UsbAudioRecorder)this.audioSource;
            sampleRate = recorder.sampleRate;
            // channelConfig is used directly as the channel count.
            channels = recorder.channelConfig;
            bufferSize = recorder.bufferSize;
            aacBitrate = 131072;
        }
        else if (audioSource instanceof UsbAudioStream) {
            UsbAudioStream stream = (UsbAudioStream)this.audioSource;
            // Started before its rate is read, since an unstarted stream reports rate 0. Channels
            // stays 2 unless a descriptor has that frequency.
            ((UsbAudioStream) audioSource).start();
            // Falls back to 0 if start() did not leave the stream marked as started.
            sampleRate = stream.started ? stream.rate : 0;

            // Read the stream descriptors once from the device.
            if (stream.descriptors == null) {
                // The 10000-byte buffer is handed to UsbJNI and then parsed in order: a count byte
                // for descriptors, a count byte for the other descriptors, then that many
                // AudioStreamDescriptor records read one after another from the same reader.
                DescriptorBuffer reader = new DescriptorBuffer(10000);
                UsbJNI.d(stream.nativeHandle, reader.buffer.array());
                byte descriptorCount = reader.buffer.get();
                byte otherCount = reader.buffer.get();
                stream.descriptors = new ArrayList<>(descriptorCount);
                stream.otherDescriptors = new ArrayList<>(otherCount);
                for (int n = 0; n < descriptorCount; n++) {
                    stream.descriptors.add(new UsbAudioStream.AudioStreamDescriptor(reader));
                }
                for (int n = 0; n < otherCount; n++) {
                    stream.otherDescriptors.add(new UsbAudioStream.AudioStreamDescriptor(reader));
                }
            }

            ArrayList<UsbAudioStream.AudioStreamDescriptor> descriptors = stream.descriptors;
            // The first descriptor whose frequency equals sampleRate supplies the channel count;
            // with no match, channels stays 2.
            for (UsbAudioStream.AudioStreamDescriptor descriptor : descriptors) {
                if (descriptor.frequency == sampleRate) {
                    channels = descriptor.channels;
                    break;
                }
            }

            bufferSize = 16 * 1024;
            aacBitrate = 59625;
        }

        // Only a negative bufferSize from a UsbAudioRecorder can reach this.
        if (bufferSize < 0) {
            throw new IllegalStateException("Please start audio.");
        }

        audioCodec = MediaCodec.createByCodecName(audioCodecInfo.getName());
        audioPendingIndices = new LinkedList<>();
        audioPendingInfos = new LinkedList<>();
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, aacBitrate);
        // Requests the HE-AAC profile; KEY_MAX_INPUT_SIZE caps what writeAudioData may put into
        // one input buffer.
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
        audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        audioBufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Start sync recording.
     *
     * @throws UsbException
     * @attribute UsbException UsbErrorCode.UNSUPPORTED_OPERATION - If H264 is enabled.
     * @attribute UsbException UsbErrorCode.RECORDING_STARTED
     * @attribute UsbException UsbErrorCode.FILE_NOT_OPENED        When setOutputPath have not been called.
     */
    public void start() throws UsbException {
        // Registers this object as camera.codec before the mode checks, and clears it again where
        // fallback mode rejects the camera. In fallback mode the encoders are prepared and started
        // and codecsStarted is set; recording is turned on last, then the drain threads are
        // launched.
        ensureNotRecording();

        camera.codec = this;

        boolean isUsbSupported = UsbFormatUtils.isUsbSupported();
        if (isUsbSupported) {
            if (camera.isH264Enabled()) {
                throw new UsbException(UsbErrorCode.UNSUPPORTED_OPERATION);
            }

            if (!fileOpened) {
                throw new UsbException(UsbErrorCode.FILE_NOT_OPENED);
            }

            UsbJNI.k(nativeHandle);
        } else {
            UsbFormatUtils.PixelFormat pixelFormat = camera.colorFormat;
            // && binds tighter than ||: the call is rejected if H.264 is enabled without
            // decodeSync, or if the camera has a pixel format other than RGB565. A null format
            // passes.
            if (camera.isH264Enabled() && !camera.decodeSync || pixelFormat != null && pixelFormat != UsbFormatUtils.PixelFormat.RGB565) {
                camera.codec = null;
                throw new UsbException(UsbErrorCode.UNSUPPORTED_OPERATION);
            }

            try {
                prepareEncoders();
            } catch (UsbException | RuntimeException e) {
                // stop releases whatever prepareEncoders had already created before the error is
                // rethrown; an IOException is wrapped in UsbException.
                stop();
                throw e;
            } catch (IOException e) {
                stop();
                throw new UsbException("start error", e);
            }

            videoCodec.start();

            if (audioSource != null) {
                if (audioSource instanceof UsbAudioStream) {
                    UsbAudioStream audioStream = (UsbAudioStream)this.audioSource;
                }
                else if (audioSource instanceof UsbAudioRecorder) {
                    UsbAudioRecorder recorder = (UsbAudioRecorder)this.audioSource;
                    // Gives the recorder a reference to this object; stop clears it again.
                    recorder.codecSink = this;
                }
                audioCodec.start();
            }

            codecsStarted = true;
        }

        // The drain loops, writeVideoFrame and writeAudioData all run only while this is true, so
        // it is set after the codecs have started.
        recording = true;

        boolean isWraper = UsbFormatUtils.isUsbSupported();
        if (!isWraper) {
            videoStopping = false;
            audioStopping = false;
            // Timestamps of this recording count from here; being static, this also shifts any
            // other instance.
            lastTimeUs = System.nanoTime() / 1000L;

            new Thread(new VideoDrainTask()).start();

            if (audioSource != null) {
                // An audio drain thread is started only when an audio source exists, matching the
                // audioCodec created in prepareEncoders.
                new Thread(new AudioDrainTask()).start();
            }
        }
    }

    /**
     * Stop sync recording.
     */
    public void stop() {
        // Cleared first so that write loops and drain loops end, and the muxerLock notify below
        // releases any drain thread waiting for the muxer to start.
        recording = false;
        lastTimeUs = 0;
        camera.codec = null;
        synchronized (muxerLock) {
            muxerLock.notifyAll();
        }

        if (audioSource != null) {
            if (audioSource instanceof UsbAudioStream) {
                UsbAudioStream audioStream = (UsbAudioStream)this.audioSource;
            }
            else if (audioSource instanceof UsbAudioRecorder) {
                UsbAudioRecorder recorder = (UsbAudioRecorder)this.audioSource;
                recorder.codecSink = null;
            }
        }

        boolean isUsbSupported = UsbFormatUtils.isUsbSupported();
        if (isUsbSupported) {
            if (nativeHandle != 0) {
                UsbJNI.l(nativeHandle);
            }
        } else {
            // Stop the video stream.
            if (videoCodec != null) {
                // The flag is raised and videoLock notified while stopLock is held, so the drain
                // thread cannot notify stopLock until this thread is already waiting. The wait is
                // capped at 1000 ms, and an interrupt simply ends it.
                videoStopping = true;

                synchronized (stopLock) {
                    synchronized (videoLock) {
                        videoLock.notifyAll();
                    }
                    try {
                        stopLock.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }

                videoPendingIndices = null;
                videoPendingInfos = null;
                videoTrack = -1;
                videoPending = 0;
                videoOutputFormat = null;

                // Stopping under videoLock; stop() is skipped when the codecs never started, for
                // example after prepareEncoders failed, and an IllegalStateException from stop()
                // is ignored so release() still runs.
                synchronized (videoLock) {
                    try {
                        if (codecsStarted) {
                            videoCodec.stop();
                        }
                    } catch (IllegalStateException e) {
                    }
                    videoCodec.release();
                    videoCodec = null;
                    yuvBuffer = null;
                }
            }

            // Stop the audio stream.
            if (audioCodec != null) {
                // Same handshake as for video, using audioLock to wake AudioDrainTask.
                audioStopping = true;

                synchronized (stopLock) {
                    synchronized (audioLock) {
                        audioLock.notifyAll();
                    }
                    try {
                        stopLock.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }

                audioPendingIndices = null;
                audioPendingInfos = null;
                audioTrack = -1;
                audioPending = 0;
                audioOutputFormat = null;

                synchronized (audioLock) {
                    try {
                        if (codecsStarted) {
                            audioCodec.stop();
                        }
                    } catch (IllegalStateException e) {
                    }
                    audioCodec.release();
                    audioCodec = null;
                    audioBufferInfo = null;
                }
            }

            codecsStarted = false;

            // muxer.stop() runs only if tracks were added and the muxer was started; release()
            // runs in every case through finally.
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    muxer.release();
                }

                muxerStarted = false;
                muxer = null;
            }
        }
    }

    /**
     * Until the muxer starts, the buffer is not released; its index and a copy of its info are
     * queued for startMuxerIfReady. The copy is needed because the caller's BufferInfo is reused
     * by the next dequeueOutputBuffer. Once started, config buffers are released unwritten and
     * zero-size buffers are released without a write.
     */
    public final synchronized void writeVideoSample(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
        if (!muxerStarted) {
            videoPendingInfos.add(copyInfo(bufferInfo));
            videoPendingIndices.add(index);
            return;
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED status.
            // Ignore it.
            codec.releaseOutputBuffer(index, false);
            return;
        }

        ByteBuffer encodedData = codec.getOutputBuffer(index);

        if (bufferInfo.size != 0) {
            muxer.writeSampleData(videoTrack, encodedData, bufferInfo);
        }

        codec.releaseOutputBuffer(index, false);
    }

    /**
     * Returns a new BufferInfo carrying the same offset, size, timestamp and flags, independent of
     * later changes to the original.
     */
    private static MediaCodec.BufferInfo copyInfo(MediaCodec.BufferInfo info) {
        MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
        copy.set(info.offset, info.size, info.presentationTimeUs, info.flags);
        return copy;
    }

    /**
     * Same queue-or-write rules as writeVideoSample. With no audio source it returns at once and
     * does nothing with the buffer.
     */
    public final synchronized void writeAudioSample(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
        if (audioSource == null) {
            return;
        }

        if (!muxerStarted) {
            audioPendingInfos.add(copyInfo(bufferInfo));
            audioPendingIndices.add(index);
            return;
        }

        ByteBuffer encodeData = codec.getOutputBuffer(index);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED status.
            // Ignore it.
            codec.releaseOutputBuffer(index, false);
            return;
        }

        if (bufferInfo.size != 0) {
            muxer.writeSampleData(audioTrack, encodeData, bufferInfo);
        }

        codec.releaseOutputBuffer(index, false);
    }

    /**
     * Handles at most one output buffer per call. A timeout sleeps 1 ms and returns, a data buffer
     * is written or released and returns, while format changes and other negative codes loop
     * again. The 10000 timeout is in microseconds, 10 ms.
     */
    public final void drainCodec(MediaCodec codec, MediaCodec.BufferInfo bufferInfo, boolean isAudio) {
        if (codec == null) {
            return;
        }

        while (recording) {
            int timeout = 10000;
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeout);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The first format change per codec supplies the track format; startMuxerIfReady
                // starts the muxer once every needed format is present.
                MediaFormat newFormat = codec.getOutputFormat();
                if (isAudio) {
                    audioOutputFormat = newFormat;
                } else {
                    videoOutputFormat = newFormat;
                }
                startMuxerIfReady();
            } else if (outputBufferIndex < 0) {
                Log.d("UsbLib", "error audio output. " + outputBufferIndex);
            } else {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED status.
                    // Ignore it.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    synchronized (muxerLock) {
                        // Waits only once: startMuxerIfReady or stop wakes it. If recording ended
                        // meanwhile, the write call still queues or writes the buffer according to
                        // muxerStarted.
                        if (!muxerStarted && recording) {
                            try {
                                muxerLock.wait();
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }

                    if (isAudio) {
                        writeAudioSample(codec, outputBufferIndex, bufferInfo);
                    } else {
                        writeVideoSample(codec, outputBufferIndex, bufferInfo);
                    }
                } else {
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                }

                break;
            }
        }
    }

    /**
     * Counts one frame for VideoDrainTask and wakes it; returns false and counts nothing when not
     * recording.
     */
    public boolean signalVideoFrame() {
        synchronized (videoLock) {
            if (recording) {
                videoPending++;
                videoLock.notifyAll();
                return true;
            }
            return false;
        }
    }

    /**
     * Audio counterpart of signalVideoFrame, counting into audioPending under audioLock.
     */
    public boolean signalAudioFrame() {
        synchronized (audioLock) {
            if (recording) {
                audioPending++;
                audioLock.notifyAll();
                return true;
            }
            return false;
        }
    }

    /**
     * Sets the output path of the encoded data.
     *
     * @param file Output file path
     * @throws UsbException
     * @attribute UsbException UsbErrorCode.INVALID_CALLING_SEQUENCE When no camera is opened.
     * @attribute UsbException UsbErrorCode.FILE_ALREADY_OPENED - When this method is called more than once.
     */
    public void setOutputPath(String file) throws UsbException {
        // Fallback mode only stores the path for prepareEncoders and may be called again;
        // supported mode needs the native handle and accepts only one call.
        boolean isUsbSupported = UsbFormatUtils.isUsbSupported();
        if (!isUsbSupported) {
            this.outputPath = file;
            return;
        }

        ensureOpened();
        if (fileOpened) {
            throw new UsbException(UsbErrorCode.FILE_ALREADY_OPENED);
        }

        UsbJNI.a(nativeHandle, file);

        fileOpened = true;
    }

    /**
     * Returns false after acknowledging stop on stopLock, and otherwise returns the current
     * recording state. With a positive frameRate, frames arriving sooner than frameIntervalMs
     * after the last accepted one are dropped. Up to 12 input dequeues of 10 ms each are tried,
     * about 120 ms, before the frame is given up.
     */
    public boolean writeVideoFrame(byte[] yuv, int length) throws UsbException {
        if (videoStopping) {
            synchronized (stopLock) {
                stopLock.notifyAll();
            }
            return false;
        }

        if (frameRate > 0) {
            if (System.currentTimeMillis() - lastFrameMs < frameIntervalMs) {
                // Reject frames to suppress high rate.
                return recording;
            }
            lastFrameMs = System.currentTimeMillis();
        }

        int inputBufferTimes = 0;

        while (recording) {
            int inputIndex = 0;
            inputIndex = videoCodec.dequeueInputBuffer(10000);
            if (inputIndex >= 0) {
                int timeout = 0;
                long pts = System.nanoTime() / 1000L - lastTimeUs;
                ByteBuffer inputBuffer = videoCodec.getInputBuffer(inputIndex);
                inputBuffer.clear();

                // With null data or a non-positive length, no conversion runs and whatever
                // yuvBuffer already holds is queued.
                if (yuv != null && length > 0) {
                    UsbFormatUtils.convertImageCompact(colorFormat, width, height, pitch, yuv, width, yuvBuffer);
                }

                inputBuffer.put(yuvBuffer);

                // A non-positive length queues size 0 with END_OF_STREAM; otherwise the full
                // converted frame, yuvBuffer.length bytes, is queued.
                videoCodec.queueInputBuffer(inputIndex, 0, length <= 0 ? timeout : yuvBuffer.length, pts, (length <= 0) ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                break;
            }

            if (inputBufferTimes > 10) {
                break;
            }

            inputBufferTimes++;
        }

        return recording;
    }

    /**
     * Unlike writeVideoFrame, this keeps retrying while recording, each dequeue waiting up to 10
     * ms. The whole pcm array is copied in, but only the first length bytes are queued, and a
     * non-positive length queues an empty END_OF_STREAM buffer.
     */
    public boolean writeAudioData(byte[] pcm, int length) {
        // Ignore if stopped
        if (audioStopping) {
            synchronized (stopLock) {
                stopLock.notifyAll();
            }
            return false;
        }

        // If the buffer is available, send data.
        while (recording) {
            // Only wait for 10 msec
            int inputIndex = audioCodec.dequeueInputBuffer(10000);
            if (inputIndex >= 0) {
                long pts = System.nanoTime() / 1000L - lastTimeUs;
                ByteBuffer inputBuffer = audioCodec.getInputBuffer(inputIndex);
                inputBuffer.clear();

                if (pcm != null) {
                    inputBuffer.put(pcm);
                }

                // Give the EOS when length is zero or less.
                if (length <= 0) {
                    audioCodec.queueInputBuffer(inputIndex, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    audioCodec.queueInputBuffer(inputIndex, 0, length, pts, 0);
                }
                break;
            }
        }

        return recording;
    }

    /**
     * Each pass consumes one signalled count under audioLock and drains at most one output buffer.
     * When no count is pending it waits on audioLock, unless stopping, and when stopping it
     * notifies stopLock and exits.
     */
    public class AudioDrainTask implements Runnable {
        @Override
        public void run() {
            while (isRecordingStarted(NetworkConfig.this)) {
                boolean pending = false;

                synchronized (audioLock) {
                    pending = getAudioPending(NetworkConfig.this) > 0;
                    if (pending) {
                        takeAudioPending(NetworkConfig.this);
                    }
                }

                // Finish when stopping.
                if (isAudioStopping(NetworkConfig.this)) {
                    synchronized (stopLock) {
                        stopLock.notifyAll();
                    }
                    break;
                }

                // When there is no data
                if (!pending) {
                    // Wait until notified.
                    synchronized (audioLock) {
                        try {
                            if (!isAudioStopping(NetworkConfig.this)) {
                                // The stopping check made under the lock keeps the thread from
                                // going to sleep after stop has already sent its notify.
                                audioLock.wait();
                            }
                        } catch (InterruptedException e) {
                            // Abort if interrupted.
                            break;
                        }
                    }

                    continue;
                }

                drainCodecTo(NetworkConfig.this, getAudioCodec(NetworkConfig.this), getAudioBufferInfo(NetworkConfig.this), true);
            }

            // Notify that finished when stopping.
            if (isAudioStopping(NetworkConfig.this)) {
                synchronized (stopLock) {
                    stopLock.notifyAll();
                }
            }
        }
    }

    /**
     * Video counterpart of AudioDrainTask, consuming videoPending counts and draining videoCodec
     * one buffer per count.
     */
    public class VideoDrainTask implements Runnable {
        @Override
        public void run() {
            while (isRecordingStarted(NetworkConfig.this)) {
                boolean pending = false;

                synchronized (videoLock) {
                    pending = getVideoPending(NetworkConfig.this) > 0;
                    if (pending) {
                        takeVideoPending(NetworkConfig.this);
                    }
                }

                // Terminate when stopping.
                if (isVideoStopping(NetworkConfig.this)) {
                    synchronized (stopLock) {
                        stopLock.notifyAll();
                    }
                    break;
                }

                if (!pending) {
                    // Wait until notified
                    synchronized (videoLock) {
                        try {
                            if (!isVideoStopping(NetworkConfig.this)) {
                                videoLock.wait();
                            }
                        } catch (InterruptedException e) {
                            // Terminate when interrupted.
                            break;
                        }
                    }

                    continue;
                }

                drainCodecTo(NetworkConfig.this, getVideoCodec(NetworkConfig.this), getVideoBufferInfo(NetworkConfig.this), false);
            }

            // Notify that the process is finished.
            if (isVideoStopping(NetworkConfig.this)) {
                synchronized (stopLock) {
                    stopLock.notifyAll();
                }
            }
        }
    }

    // Helper for audio+video recording thread

    public static boolean isRecordingStarted(NetworkConfig netConfig) {
        // Static accessors used by the drain tasks; the pending counters are read and changed only
        // while the matching lock is held.
        return netConfig.recording;
    }

    public static boolean isVideoStopping(NetworkConfig netConfig) {
        return netConfig.videoStopping;
    }

    public static int getVideoPending(NetworkConfig netConfig) {
        return netConfig.videoPending;
    }

    public static int takeVideoPending(NetworkConfig netConfig) {
        // Post-decrement: returns the count as it was before taking one.
        return netConfig.videoPending--;
    }

    public static MediaCodec getVideoCodec(NetworkConfig netConfig) {
        return netConfig.videoCodec;
    }

    public static MediaCodec.BufferInfo getVideoBufferInfo(NetworkConfig netConfig) {
        return netConfig.videoBufferInfo;
    }

    public static int getAudioPending(NetworkConfig netConfig) {
        return netConfig.audioPending;
    }

    public static int takeAudioPending(NetworkConfig netConfig) {
        return netConfig.audioPending--;
    }

    public static boolean isAudioStopping(NetworkConfig netConfig) {
        return netConfig.audioStopping;
    }

    public static MediaCodec getAudioCodec(NetworkConfig netConfig) {
        return netConfig.audioCodec;
    }

    public static MediaCodec.BufferInfo getAudioBufferInfo(NetworkConfig netConfig) {
        return netConfig.audioBufferInfo;
    }

    /**
     * Lets the drain tasks run drainCodec on a given codec, BufferInfo and track kind.
     */
    public static void drainCodecTo(NetworkConfig netConfig, MediaCodec codec, MediaCodec.BufferInfo bufferInfo, boolean isAudio) {
        netConfig.drainCodec(codec, bufferInfo, isAudio);
    }
}
