/*
 * Feeds WebRTC with frames that InputManager fills into direct buffers this capturer gives it.
 * configureFormat sizes a small pool of I420 buffers and registers them. Each filled buffer
 * arrives in handleCapturedFrame, is sliced without copying into a CapturedI420Buffer and is
 * passed to the observer set by initialize. When the frame's last reference goes, onBufferReleased
 * requeues the buffer or gives up its slot, with allocatedBuffers under lock counting the slots.
 */
package com.dorvano.video;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;

// Video capturer that receives its frames from InputManager
public final class NativeVideoCapturer implements VideoCapturer {

    private static final String TAG = "VideoCapturerNative";
    private static final int BUFFER_POOL_SIZE = 2;

    private CapturerObserver observer;
    private boolean capturing = false;
    private int width = 0;
    private int height = 0;
    private int fps = 0;
    /**
     * Degrees clockwise that each delivered frame must be turned, set per camera lens.
     */
    private int rotation = 0;
    private int frameSize = 0;
    /**
     * Raised only by configureFormat and lowered only by discardFrame, always under lock.
     */
    private int allocatedBuffers = 0;
    private final Object lock = new Object();
    /**
     * Two separate adapters wrap this capturer: the first is stored as each frame's owner, the
     * second is registered with InputManager to receive filled buffers.
     */
    private final FrameRecycler frameRecycler = new CaptureListenerAdapter(this);
    private final InputManager.FrameCaptureListener frameCaptureListener = new CaptureListenerAdapter(this);

    public void configureFormat(int arg_width, int arg_height, int arg_fps) {
        width = arg_width;
        height = arg_height;
        if (fps != arg_fps) {
            fps = arg_fps;
            InputManager.setFPS(arg_fps);
        }
        // I420 takes 1.5 bytes per pixel, so 640x480 gives 307200 luma plus 153600 chroma, 460800
        // bytes in all. A zero width or height leaves the pool untouched.
        frameSize = width * height * 3 / 2;
        if (frameSize == 0) {
            return;
        }

        synchronized (lock) {
            Log.d(TAG, "framebuffers allocated: " + (BUFFER_POOL_SIZE - allocatedBuffers));
            // (re)allocate some more buffers, if needed
            while (allocatedBuffers < BUFFER_POOL_SIZE) {
                // Only tops the pool up to BUFFER_POOL_SIZE, so repeated calls don't grow it;
                // buffers already out keep their old size until they are requeued.
                InputManager.addFrameBuffer(width, height, ByteBuffer.allocateDirect(frameSize), frameCaptureListener);
                allocatedBuffers++;
            }
        }
    }

    public void queueFrameBuffer(ByteBuffer buffer) {
        if (frameSize == 0) {
            discardFrame();
            return;
        }

        // if size differs from the allocated one, allocate a new one
        if (frameSize != buffer.capacity()) {
            // The old buffer is dropped and a fresh one takes its place, so the slot count is
            // unchanged.
            buffer = ByteBuffer.allocateDirect(frameSize);
        }
        InputManager.addFrameBuffer(width, height, buffer, frameCaptureListener);
    }

    public static void onBufferReleased(final NativeVideoCapturer self, final ByteBuffer buffer) {
        synchronized (self.lock) {
            // While capturing, the buffer goes back to InputManager; otherwise its slot is given
            // up and the pool shrinks.
            if (self.capturing && self.allocatedBuffers <= BUFFER_POOL_SIZE) {
                self.queueFrameBuffer(buffer);
            } else {
                self.discardFrame();
            }
        }
    }

    public static void handleCapturedFrame(final NativeVideoCapturer self, int w, int h, final ByteBuffer buffer) {
        // Ignore frames received during not captures or without an observer attached.
        if (!self.capturing || self.observer == null) {
            self.discardFrame();
            return;
        }

        // Drop frames with improper side
        if (self.width != w || self.height != h) {
            // The buffer is handed straight back to InputManager instead of being delivered, so it
            // keeps its slot.
            self.queueFrameBuffer(buffer);
            return;
        }

        // Monotonic clock in nanoseconds, unaffected by wall clock adjustments.
        final long captureTimeNs = System.nanoTime();

        final CapturedI420Buffer i420Buffer = new CapturedI420Buffer();
        final FrameRecycler recycler = self.frameRecycler;
        i420Buffer.width = w;
        i420Buffer.height = h;
        final int ySize = w * h;
        // For 640x480, Y covers bytes 0 to 307199, U starts at 307200 and V at 307520, and both
        // end at 460800.
        final int chromaEnd = ySize * 3 / 2;
        buffer.limit(ySize);
        buffer.position(0);
        i420Buffer.dataY = buffer.slice();
        buffer.limit(chromaEnd);
        buffer.position(ySize);
        i420Buffer.dataU = buffer.slice();
        // U and V share the row stride; V starts half a row after U
        buffer.limit(chromaEnd);
        buffer.position(ySize + w / 2);
        i420Buffer.dataV = buffer.slice();
        i420Buffer.refCount = 0;
        i420Buffer.owner = recycler;
        i420Buffer.backingBuffer = buffer;
        // This reference keeps the buffer alive through onFrameCaptured; the release after it
        // returns the buffer unless the observer retained the frame.
        i420Buffer.retain();

        final VideoFrame videoFrame = new VideoFrame(i420Buffer, self.rotation, captureTimeNs);
        self.observer.onFrameCaptured(videoFrame);
        i420Buffer.release();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void discardFrame() {
        synchronized (lock) {
            allocatedBuffers--;
            Log.d(TAG, "framebuffers discarded: " + allocatedBuffers);
        }
    }

    @Override
    public void changeCaptureFormat(int arg_width, int arg_height, int arg_fps) {
        Log.i(TAG, "changeCaptureFormat " + arg_width + "x" + arg_height + "@" + arg_fps);
        configureFormat(arg_width, arg_height, arg_fps);
    }

    public void notifyResolutionChanged(int rotation) {
        // A nonzero rotation counts as portrait. With rotation 90 and a 640x480 format both flags
        // are true, so the activity is told; with rotation 0 and 640x480 it is not told.
        boolean notifyPortrait = rotation != 0;
        boolean isLandscape = width > height;
        if (notifyPortrait == isLandscape) {
            // the capture orientation does not match the rotation -> notify the activity
            ActivityHost2 act2 = InputManager.activity.get();
            if (act2 != null) {
                WebRtcActivity act = (WebRtcActivity) act2;
                act.onCaptureOrientationChanged();
            }
        }
    }

    @Override
    public void dispose() {
        Log.i(TAG, "dispose");
    }

    @Override
    public void initialize(
        SurfaceTextureHelper surfaceTextureHelper,
        Context context,
        CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void startCapture(int arg_width, int arg_height, int arg_fps) {
        Log.i(TAG, "startCapture " + arg_width + "x" + arg_height + "@" + arg_fps);
        configureFormat(arg_width, arg_height, arg_fps);
        capturing = true;
    }

    @Override
    public void stopCapture() {
        Log.i(TAG, "stopCapture");
        // Buffers that come back after this are discarded rather than requeued; startCapture
        // refills the pool through configureFormat.
        capturing = false;
    }
}
