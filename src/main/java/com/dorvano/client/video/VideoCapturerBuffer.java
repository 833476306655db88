/*
 * Wraps one direct ByteBuffer as an I420 frame by slicing it into Y, U and V views. It counts
 * references so that the buffer goes back to a release listener when the last holder lets go.
 * Cropping and scaling are left to the WebRTC helper, and conversion to I420 retains and returns
 * the same object.
 */
package com.dorvano.client.video;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

/**
 * Implements an I420 VideoFrame buffer backed with
 * a standard direct ByteBuffer you can access yourself.
 */
class VideoCapturerBuffer implements VideoFrame.I420Buffer {
    interface BufferReleaseListener {
        void onBufferReleased(ByteBuffer buffer);
    }

    int width, height;
    ByteBuffer yData, uData, vData;
    int refCnt;
    ByteBuffer buffer;
    BufferReleaseListener releaseListener;

    /**
     * Creates an VideoCapturerBuffer with the specified width and height.
     * Caller can then write the actual raw I420 data via getDataX() methods.
     */
    VideoCapturerBuffer(int width, int height, ByteBuffer buffer, BufferReleaseListener releaseListener) {
        this.width = width;
        this.height = height;

        ((Buffer) buffer).limit(width * height);
        ((Buffer) buffer).position(0);
        // Layout for 640x480: Y takes bytes 0 to 307199, and chroma runs from 307200 to the 460800
        // limit. U is sliced from 307200 and V from 307520, which is half a row later.
        yData = buffer.slice();

        ((Buffer) buffer).limit(width * height * 3 / 2);
        ((Buffer) buffer).position(width * height);
        uData = buffer.slice();

        ((Buffer) buffer).limit(width * height * 3 / 2);
        ((Buffer) buffer).position(width *height + width/2);
        vData = buffer.slice();

        refCnt = 0;
        this.releaseListener = releaseListener;
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer getDataY() {
        return yData;
    }

    @Override
    public ByteBuffer getDataU() {
        return uData;
    }

    @Override
    public ByteBuffer getDataV() {
        return vData;
    }

    @Override
    public int getStrideY() {
        return width;
    }

    @Override
    public int getStrideU() {
        // U and V share the full width as stride. Each chroma row of width bytes holds U samples
        // in its first half and V samples in its second, which is why V starts width/2 after U.
        return width;
    }

    @Override
    public int getStrideV() {
        return width;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void retain() {
        refCnt++;
    }

    @Override
    public void release() {
        refCnt--;
        // The count starts at 0, so one retain followed by one release brings it back to zero and
        // hands the whole backing buffer to the listener.
        if (refCnt == 0 && releaseListener != null)
            releaseListener.onBufferReleased(buffer);
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        return JavaI420Buffer.cropAndScaleI420(this, cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }
}
