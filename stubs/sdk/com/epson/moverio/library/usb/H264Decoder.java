/*
 * Stand-in for the Epson Moverio USB library's H.264 decoder, done with Android's MediaCodec:
 * access units go in through queueInput and each decoded frame goes to the callback.
 */
package com.epson.moverio.library.usb;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class H264Decoder {
    public enum ColorFormat { I420, NV12 }

    public interface FrameCallback {
        void onFrame(ByteBuffer data, int length);
    }

    public int mode = 0;
    public int width;
    public int height;
    public ColorFormat detectedFormat = ColorFormat.NV12;

    private final FrameCallback callback;
    private MediaCodec codec = null;

    public H264Decoder(UvcVideoStream stream, FrameCallback callback, boolean sync) {
        this.callback = callback;
        this.width = stream.format.width;
        this.height = stream.format.height;
    }

    public void applyMode() {
    }

    public void start3() throws IOException {
        codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height), null, null, 0);
        codec.start();
    }

    public void queueInput(byte[] data, int length) {
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            buffer.put(data, 0, length);
            codec.queueInputBuffer(in, 0, length, System.nanoTime() / 1000, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                width = format.getInteger(MediaFormat.KEY_WIDTH);
                height = format.getInteger(MediaFormat.KEY_HEIGHT);
                detectedFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT) == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                        ? ColorFormat.I420 : ColorFormat.NV12;
            } else if (out >= 0) {
                callback.onFrame(codec.getOutputBuffer(out), info.size);
                codec.releaseOutputBuffer(out, false);
            }
        }
    }

    public void stop() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
