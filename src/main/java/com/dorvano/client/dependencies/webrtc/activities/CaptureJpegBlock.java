/*
 * A deferred block that starts a JPEG capture for a session when it runs, but only if the
 * WebRtcActivity it holds weakly is still alive. It wraps the operations, log supplier, session
 * id, message data and the activity in a DeferredTask of kind 1, and hands that task to
 * InputManager.captureJPEGImage with the stored width and height.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.dispatch.DeferredTask;
import app.callbacks.LogTagSupplier;

import com.dorvano.video.InputManager;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class CaptureJpegBlock implements Blocks.Block {
    public final WeakReference activityRef;
    public final int width;
    public final int height;
    public final AsynchronousBlockOperation[] operations;
    public final LogTagSupplier listener;
    public final String sessionId;
    public final String[] messageData;

    public CaptureJpegBlock(WeakReference activityRef, int width, int height, AsynchronousBlockOperation[] operations, LogTagSupplier listener, String sessionId, String[] messageData) {
        this.activityRef = activityRef;
        this.width = width;
        this.height = height;
        this.operations = operations;
        this.listener = listener;
        this.sessionId = sessionId;
        this.messageData = messageData;
    }

    @Override
    public final void b() {
        WebRtcActivity activity = (WebRtcActivity)this.activityRef.get();
        // If the activity has been collected, the block ends silently. No DeferredTask is built
        // and no capture starts, so the operations and listener hear nothing from this block.
        if (activity == null) return;
        DeferredTask task = new DeferredTask(this.operations, this.listener, this.sessionId, activity, this.messageData, 1);
        InputManager.captureJPEGImage(this.width, this.height, 85, task);
    }
}
