/*
 * Feeds frames from InputManager into WebRTC through a small pool of direct buffers. Starting or
 * changing the format sets the size and tops the pool up to two buffers handed to InputManager.
 * Each filled buffer comes back through the ready callback, is wrapped as a reference-counted I420
 * frame and passed to the observer. On final release it is either queued again or dropped from the
 * pool count, so after stopCapture the pool drains as buffers return.
 */
package com.dorvano.client.video;

import android.content.Context;
import android.util.Log;

import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;

import java.nio.ByteBuffer;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * Native Camera capturer frontend.
 */
public class VideoCapturerNative implements VideoCapturer {
    private final static String TAG = VideoCapturerNative.class.getName();
    /**
     * Number of buffers kept in circulation; bufferCnt counts how many are currently out.
     */
    private final static int BUFFER_COUNT = 2;

    private boolean active = false;
    private CapturerObserver capturerObserver;

    /**
     * Returns the observer given to initialize(), or null before that call.
     */
    public CapturerObserver uglyCapturerObserver() {
        return capturerObserver;
    }

    private int width = 0, height = 0, fps = 0, frameSize = 0;
    private int bufferCnt = 0;
    private final Object bufferSync = new Object();

    /**
     * Runs when the last reference to a frame is released. It holds bufferSync so that the count
     * check and the choice to requeue or drop happen together.
     */
    private final VideoCapturerBuffer.BufferReleaseListener bufferFreeCB = (buffer) -> {
        synchronized (bufferSync) {
            if (active && bufferCnt <= BUFFER_COUNT) {              //  ^^ protect from overflows
                reuseBuffer(buffer);
                return;
            } else {
                discardBuffer();    //make sure we protect against overflows
            }
        }
    };

    /**
     * Called by InputManager with a filled buffer. Frames of an older size are not delivered but
     * recycled, and reuseBuffer swaps in a buffer of the current size.
     */
    private final InputManager.FrameCaptureListener bufferReadyCB = (w, h, data) -> {
        if (!active || capturerObserver == null) {
            discardBuffer();
            return;
        }

        if (width != w || height != h) {                    //frame discarded due to format change
            reuseBuffer(data);
            return;
        }

        // Monotonic clock in nanoseconds, unaffected by wall clock adjustments.
        long now_ns = System.nanoTime();
        VideoCapturerBuffer buffer = new VideoCapturerBuffer(w, h, data, bufferFreeCB);
        buffer.retain();                                                                //make sure we can later on cycle the buffer
        capturerObserver.onFrameCaptured(new VideoFrame(buffer, 0, now_ns));
        buffer.release();                                                               //we are done with the immediate usage, make it reusable
    };

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    /**
     * Gives a returned buffer back to InputManager. If the frame size changed since it was
     * allocated, for example from 640x480 (460800 bytes) to 1280x720 (1382400 bytes), a new buffer
     * of the current size takes its place and the pool count stays the same.
     */
    private void reuseBuffer(ByteBuffer buffer) {
        if (frameSize == 0){    //closing format
            discardBuffer();
            return;
        }

        ByteBuffer useBuffer = buffer;
        if (frameSize != buffer.capacity())
            useBuffer = ByteBuffer.allocateDirect(frameSize);

        InputManager.addFrameBuffer(width, height, useBuffer, bufferReadyCB);
    }

    private void allocateBuffers() {
        // I420 needs 1.5 bytes per pixel: full-size luma plus two quarter-size chroma planes.
        frameSize = width * height * 3 / 2;
        if (frameSize== 0)
            return;

        synchronized (bufferSync) {
            Log.d(TAG, "framebuffers allocated: " + (BUFFER_COUNT - bufferCnt));

            while (bufferCnt < BUFFER_COUNT) {
                ByteBuffer data = ByteBuffer.allocateDirect(frameSize);
                InputManager.addFrameBuffer(width, height, data, bufferReadyCB);
                bufferCnt++;
            }
        }
    }

    private void discardBuffer(){
        synchronized (bufferSync) {
            bufferCnt--;
            Log.d(TAG, "framebuffers discarded: " + bufferCnt);
        }
    }


    private void updateFrameFormat(int w, int h, int fps){
        width = w;
        height = h;
        if (this.fps != fps){
            this.fps = fps;
            InputManager.setFPS(fps);
        }

        allocateBuffers();
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        Log.i(TAG, "startCapture " + width + "x" + height + "@" + framerate);
        updateFrameFormat(width, height, framerate);
        active = true;
    }

    @Override
    public void stopCapture() {
        Log.i(TAG, "stopCapture");
        active = false;
    }

    public boolean isActive(){
        return active;
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        Log.i(TAG, "changeCaptureFormat " + width + "x" + height + "@" + framerate);
        updateFrameFormat(width, height, framerate);
    }

    @Override
    public void dispose() {
        Log.i(TAG, "dispose");
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /**
     * Asks the shared peer connection client to refresh orientation metadata only when rotation
     * and frame shape disagree: a zero rotation with a portrait frame, or a nonzero rotation with
     * a landscape one.
     */
    void onCameraOrientationChanged(int camRotation){
        boolean isCamRotationZero = camRotation == 0;
        boolean isLandscape = width > height;
        if (isCamRotationZero == isLandscape)
            return;

        PeerConnectionClient client = PeerConnectionClient.getSharedInstance();
        if (client != null)
            client.onInterfaceOrientationChanged();  //update needed orientation metadata
    }
}
