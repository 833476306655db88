/*
 * Wraps one captured buffer, already cut by NativeVideoCapturer into Y, U and V slices, as a
 * WebRTC I420 buffer without copying the pixels. A reference count decides when the backing buffer
 * goes back: the release that brings it to zero hands it to the owner's capturer, which requeues
 * or discards it.
 */
package com.dorvano.video;

import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

// Implementation of VideoFrame.I420Buffer using buffers right from native
public final class CapturedI420Buffer implements VideoFrame.I420Buffer {
    int width;
    int height;
    ByteBuffer dataY;
    ByteBuffer dataU;
    ByteBuffer dataV;
    ByteBuffer backingBuffer;
    FrameRecycler owner;
    int refCount;

    @Override
    public final ByteBuffer getDataU() {
        return dataU;
    }

    @Override
    public final ByteBuffer getDataV() {
        return dataV;
    }

    @Override
    public final ByteBuffer getDataY() {
        return dataY;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    /**
     * Chroma uses the full width as its stride too, so the U and V slices take turns within each
     * w-byte row.
     */
    @Override
    public final int getStrideU() {
        return width;
    }

    @Override
    public final int getStrideV() {
        return width;
    }

    @Override
    public final int getStrideY() {
        return width;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final void release() {
        // Only the release that reaches zero returns the buffer; owner must be a
        // CaptureListenerAdapter for the cast to hold.
        if (--refCount == 0 && owner != null) {
            NativeVideoCapturer.onBufferReleased(((CaptureListenerAdapter) owner).capturer, backingBuffer);
        }
    }

    @Override
    public final void retain() {
        refCount++;
    }

    @Override
    public final VideoFrame.Buffer cropAndScale(int x, int y, int w, int h, int w1, int h1) {
        // Returns a cropped and scaled buffer of the requested size.
        return JavaI420Buffer.cropAndScaleI420(this, x, y, w, h, w1, h1);
    }

    @Override
    public final VideoFrame.I420Buffer toI420() {
        // The same object comes back with one more reference, so the caller owes a release.
        retain();
        return this;
    }
}
