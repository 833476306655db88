package com.dorvano.video;

import java.nio.ByteBuffer;

// Forwards captured frames to a NativeVideoCapturer and marks the buffers it owns
public final class CaptureListenerAdapter implements InputManager.FrameCaptureListener, FrameRecycler {
    public final NativeVideoCapturer capturer;
    public CaptureListenerAdapter(NativeVideoCapturer capturer) {
        this.capturer = capturer;
    }

    @Override
    public void onFrameCaptured(int width, int height, ByteBuffer buffer) {
        // Only forwards; size checks, dropping and pool bookkeeping all happen in
        // handleCapturedFrame.
        NativeVideoCapturer.handleCapturedFrame(capturer, width, height, buffer);
    }
}
