/*
 * Packs many unrelated small jobs into one Runnable: run() switches on the type code and casts
 * target, arg1 and arg2 to the classes that branch needs. The branches cover setting a
 * crash-report custom key, attaching a preview surface request, binding chat media, initializing a
 * player, registering render surfaces, signalling a waiting thread, starting camera focus and
 * metering, changing zoom, and writing an image to the disk cache. Several camera and surface
 * branches report their outcome through a completer passed in as an argument rather than by
 * throwing.
 */
package app.tasks;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.CameraControl;
import androidx.concurrent.futures.b;

import app.analytics.AnalyticsCollector;
import app.analytics.EventTime;
import app.analytics.FormatChangedEvent;
import app.bridge.ErrorBridge;
import app.cache.Cache;
import app.cache.CacheListener;
import app.cachecommon.CacheKey;
import app.callbacks.Listener;
import app.cameracore.FetchTask;
import app.cameracore.FrameRequest;
import app.cameracore.OutputSurface;
import app.camerastack.CameraImpl;
import app.camerastack.CameraState;
import app.camerastack.ChatConstants;
import app.camerastack.ConnectTask;
import app.camerastack.FocusCallback;
import app.camerastack.GalleryFinishReceiver;
import app.camerastack.MessageContentType;
import app.camerastate.Params;
import app.camerastate.Snapshot;
import app.ui.CameraController;
import app.dialog.Host;
import app.events.ErrorEvent;
import app.executors.RenderConfig;
import app.flags.WaitState;
import app.format.MediaFormat;
import app.imaging.EncodedImage;
import app.keys.KeyStore;
import app.logging.ErrorLogger;
import app.logging.Logger;
import app.media.MediaEntry;
import app.metering.MeteringSet;
import app.network.HttpRequest;
import app.playback.DecoderEvaluation;
import app.playback.PlayerImpl;
import app.playback.PlayerListener;
import app.player.PlayerConfig;
import app.player.PlayerHost;
import app.presenters.ErrorPresenter;
import app.preview.Camera;
import app.preview.ListenerSet;
import app.preview.PreviewHolder;
import app.session.SurfaceCallback;
import app.source.MediaSource;
import app.surfaceeffects.SurfaceEffectsCore;
import app.surfacerender.SurfaceRendererCore;
import app.surfacerender.ViewportState;
import app.ui.ChatView;
import app.video.VideoEventDispatcher;

import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.dialog.DialogModule;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

public final class TaskRunnable implements java.lang.Runnable {

    // Selects which action run() performs.
    public final int type;
    /**
     * Their classes depend on type, and run() casts them per branch, so a mismatched pairing fails
     * with ClassCastException only when the task runs.
     */
    public final Object target, arg1, arg2;

    public TaskRunnable(int type, Object target, Object arg1, Object arg2) {
        this.type = type;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        // obj3 (target) is the object each branch acts on, with obj2 (arg1) and obj (arg2) as its
        // arguments.
        Object obj = this.arg2;
        Object obj2 = this.arg1;
        Object obj3 = this.target;
        switch (this.type) {
            case 0: {
                ClientContext clientContext = (ClientContext) obj3;
                String key = (String) obj2;
                String value = (String) obj;
                BaseLocationComponent controller = clientContext.controller;
                // A rejected key surfaces as IllegalArgumentException. Whether it escapes run() is
                // decided by the application flags below.
                try {
                    ((KeyStore) controller.metadata.customKeys).setKey(key, value);
                } catch (IllegalArgumentException e) {
                    Context context = controller.context;
                    // Debuggable apps (ApplicationInfo flag 2) rethrow instead of ignoring the key.
                    if (context != null && (2 & context.getApplicationInfo().flags) != 0) {
                        throw e;
                    }
                    // In non-debuggable apps, or when there is no context, the key is dropped with
                    // only an error log.
                    Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
                }
                return;
            }
            case 1: {
                PreviewHolder previewHolder = (PreviewHolder) obj3;
                FrameRequest frameRequest = (FrameRequest) obj2;
                com.google.firebase.messaging.o_2 messagingPayload = (com.google.firebase.messaging.o_2) obj;
                Camera surfaceCallback = previewHolder.surfaceCallback;
                surfaceCallback.cleanup();
                // A cancellation requested before this request arrived is consumed here. The flag
                // is cleared, the new request is cancelled and its termination completer is
                // called, and nothing is stored on the callback.
                if (surfaceCallback.cancelPending) {
                    surfaceCallback.cancelPending = false;
                    frameRequest.cancel();
                    frameRequest.terminationCompleter.b(null);
                    return;
                }
                surfaceCallback.request = frameRequest;
                surfaceCallback.listener = messagingPayload;
                Size size = frameRequest.resolution;
                surfaceCallback.resolution = size;
                surfaceCallback.completed = false;
                // When tryToComplete cannot finish now, the surface holder is resized to the
                // requested resolution and completion waits for the new surface. For example, a
                // 1280 by 720 request calls setFixedSize(1280, 720).
                if (surfaceCallback.tryToComplete()) {
                    return;
                }
                Logger.debug("SurfaceViewImpl", "Wait for new Surface creation.");
                surfaceCallback.owner.surfaceView.getHolder().setFixedSize(size.getWidth(), size.getHeight());
                return;
            }
            case 2:
                ((ChatView) obj3).bind((MediaEntry) obj2);
                ((ChatView) obj3).update((PlayerConfig) obj);
                return;
            case 3: {
                PlayerHost playerHost = (PlayerHost) obj3;
                MediaSource source = (MediaSource) obj2;
                PlayerHost failedHost = (PlayerHost) obj;
                // The player is (re)initialized only if it was never initialized or the source
                // changed. Passing the current source to an initialized host does nothing.
                if ((!playerHost.initialized) || (source != playerHost.currentSource)) {
                    try {
                        playerHost.initializePlayer(source);
                        return;
                    } catch (Exception e) {
                        // The failure flag is set on arg2, which may be a different host from the
                        // one being initialized. The error is emitted with code 1001 together with
                        // the exception text.
                        failedHost.initFailed = true;
                        ErrorLogger.error("ReactExoplayerView", "Failed to initialize Player! 1");
                        ErrorLogger.error("ReactExoplayerView", e.toString());
                        e.printStackTrace();
                        playerHost.context.eventEmitter.error(e.toString(), e, "1001");
                        return;
                    }
                }
                return;
            }
            case 4:
                ((ErrorBridge) obj3).handle((ErrorEvent) obj2, (ErrorPresenter) obj);
                return;
            case 5:
                EglRenderer.f((EglRenderer) obj3, (CountDownLatch) obj2, (EglRenderer.FrameListener) obj);
                return;
            case 6:
                EglRenderer.b((EglRenderer) obj3, (CountDownLatch) obj2, (EglRenderer.RenderListener) obj);
                return;
            case 7:
                VideoFileRenderer.d((VideoFileRenderer) obj3, (VideoFrame.I420Buffer) obj2, (VideoFrame) obj);
                return;
            case 8: {
                Lock lock = (ReentrantLock) obj3;
                WaitState waitState = (WaitState) obj2;
                Condition condition = (Condition) obj;
                lock.lock();
                try {
                    // done makes the signal one-shot: only the first run that finds it false calls
                    // signal, which wakes at most one thread waiting on the condition.
                    if (!waitState.done) {
                        waitState.done = true;
                        condition.signal();
                    }
                    // The lock is released on both the normal path and the exception path before
                    // returning or rethrowing.
                    lock.unlock();
                    return;
                } catch (Throwable e) {
                    lock.unlock();
                    throw e;
                }
            }
            case 9: {
                SurfaceRendererCore surfaceRendererCore = (SurfaceRendererCore) obj3;
                java.lang.Runnable runnable = (java.lang.Runnable) obj2;
                java.lang.Runnable runnable2 = (java.lang.Runnable) obj;
                // Runs arg1 when the renderer has been released and arg2 otherwise. Case 13
                // applies the same choice to the effects core.
                if (surfaceRendererCore.released) {
                    runnable.run();
                    return;
                } else {
                    runnable2.run();
                    return;
                }
            }
            case 10: {
                SurfaceRendererCore surfaceRendererCore = (SurfaceRendererCore) obj3;
                OutputSurface outputSurface = (OutputSurface) obj2;
                b completer = (b) obj;
                try {
                    // A RuntimeException from register is passed to the completer's d instead of
                    // escaping run(). On success, b(null) is called.
                    surfaceRendererCore.renderer.register(outputSurface);
                    completer.b(null);
                    return;
                } catch (RuntimeException e) {
                    completer.d(e);
                    return;
                }
            }
            case 11:
                ((HttpRequest) obj3).apply((ViewportState) obj2, (Map.Entry) obj);
                return;
            case 12: {
                SurfaceEffectsCore surfaceEffectsCore = (SurfaceEffectsCore) obj3;
                OutputSurface outputSurface = (OutputSurface) obj2;
                b completer = (b) obj;
                try {
                    // Same pattern as case 10, against the effects renderer.
                    surfaceEffectsCore.renderer.register(outputSurface);
                    completer.b(null);
                    return;
                } catch (RuntimeException e) {
                    completer.d(e);
                    return;
                }
            }
            case 13: {
                SurfaceEffectsCore surfaceEffectsCore = (SurfaceEffectsCore) obj3;
                java.lang.Runnable runnable3 = (java.lang.Runnable) obj2;
                java.lang.Runnable runnable4 = (java.lang.Runnable) obj;
                if (surfaceEffectsCore.released) {
                    runnable3.run();
                    return;
                } else {
                    runnable4.run();
                    return;
                }
            }
            case 14: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) obj3;
                MediaFormat format = (MediaFormat) obj2;
                DecoderEvaluation evaluation = (DecoderEvaluation) obj;
                PlayerListener playerListener = dispatcher.listener;
                PlayerImpl player = playerListener.player;
                // The format is stored on the player first. Event 1017 is then sent with a
                // FormatChangedEvent built from the same event time, format and decoder
                // evaluation.
                player.videoFormat = format;
                AnalyticsCollector analytics = player.analytics;
                EventTime eventTime = analytics.currentEventTime();
                analytics.sendEvent(eventTime, 1017, new FormatChangedEvent(eventTime, format, evaluation, 0));
                return;
            }
            case 15:
                DialogModule.a((Host) obj3, (Bundle) obj2, (Callback) obj);
                return;
            case 16: {
                CameraImpl cameraImpl = (CameraImpl) obj3;
                Executor executor = (Executor) obj2;
                Listener listener = (Listener) obj;
                ListenerSet listenerSet = cameraImpl.listeners;
                ((HashSet) listenerSet.callbacks).add(listener);
                ((ArrayMap) listenerSet.executors).put(listener, executor);
                return;
            }
            case 17: {
                MessageContentType messageContentType = (MessageContentType) obj3;
                AtomicReference atomicReference = (AtomicReference) obj2;
                b completer = (b) obj;
                Logger.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi");
                FetchTask fetchTask = messageContentType.screenFlash;
                // The deadline is three seconds from now; for example, at 10,000 ms it is 13,000
                // ms.
                long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(3);
                // params is read from the reference when the task runs, so the value set most
                // recently before then is used.
                Params params = (Params) atomicReference.get();
                fetchTask.apply(deadline, params);
                // b(null) is called as soon as apply returns.
                completer.b(null);
                return;
            }
            case 18: {
                ChatConstants chatConstants = (ChatConstants) obj3;
                b completerTask = (b) obj2;
                MeteringSet meteringSet = (MeteringSet) obj;
                int maxRegions;
                // An inactive camera fails the request immediately with OperationCanceledException
                // and touches no other state.
                if (!chatConstants.active) {
                    completerTask.d(new CameraControl.OperationCanceledException("Camera is not active."));
                } else {
                    Rect cropRect = ((GalleryFinishReceiver) chatConstants.camera.zoomControl.zoomImpl).getCropRect();
                    List<MeteringRectangle> afRects;
                    List<MeteringRectangle> aeRects;
                    List<MeteringRectangle> awbRects;
                    Rational ratio;
                    // The aspect ratio used to map points comes from cropAspectRatio when it is
                    // set, and otherwise from the current crop; for example, a 4000 by 3000 crop
                    // gives 4000/3000.
                    if (chatConstants.cropAspectRatio != null) {
                        ratio = chatConstants.cropAspectRatio;
                    } else {
                        Rect currentRect = ((GalleryFinishReceiver) chatConstants.camera.zoomControl.zoomImpl).getCropRect();
                        ratio = new Rational(currentRect.width(), currentRect.height());
                    }
                    List afList = (List) meteringSet.afPoints;
                    Integer maxAf = (Integer) chatConstants.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                    // Each region limit comes from the camera characteristics and falls back to 0
                    // when the key is absent. The last argument, 1, 2 or 4, distinguishes the AF,
                    // AE and AWB calls.
                    maxRegions = maxAf == null ? 0 : maxAf.intValue();
                    afRects = chatConstants.getMeteringRectangles(afList, maxRegions, ratio, cropRect, 1);
                    List aeList = (List) meteringSet.aePoints;
                    Integer maxAe = (Integer) chatConstants.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                    maxRegions = maxAe == null ? 0 : maxAe.intValue();
                    aeRects = chatConstants.getMeteringRectangles(aeList, maxRegions, ratio, cropRect, 2);
                    List awbList = (List) meteringSet.awbPoints;
                    Integer maxAwb = (Integer) chatConstants.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
                    maxRegions = maxAwb == null ? 0 : maxAwb.intValue();
                    awbRects = chatConstants.getMeteringRectangles(awbList, maxRegions, ratio, cropRect, 4);
                    // The request fails with IllegalArgumentException only when all three lists
                    // come back empty. One supported kind is enough to proceed.
                    if (afRects.isEmpty() && aeRects.isEmpty() && awbRects.isEmpty()) {
                        completerTask.d(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
                    } else {
                        // Before the new request is installed, the previous listener is removed
                        // and a pending completer is failed as cancelled by this call. Any
                        // auto-cancel future is also cancelled.
                        chatConstants.camera.removeCaptureListener(chatConstants.sessionListener);
                        b completerTask2 = chatConstants.completer;
                        if (completerTask2 != null) {
                            completerTask2.d(new CameraControl.OperationCanceledException("Cancelled by another startFocusAndMetering()"));
                            chatConstants.completer = null;
                        }
                        chatConstants.camera.removeCaptureListener(null);
                        Future pendingCancel = chatConstants.autoCancelHandle;
                        if (pendingCancel != null) {
                            pendingCancel.cancel(true);
                            chatConstants.autoCancelHandle = null;
                        }
                        // From here on, the new completer is the one a later call would fail as
                        // cancelled.
                        chatConstants.completer = completerTask;
                        MeteringRectangle[] A = afRects.toArray(ChatConstants.EMPTY_RECTANGLES);
                        MeteringRectangle[] meteringRectangleArr2 = aeRects.toArray(ChatConstants.EMPTY_RECTANGLES);
                        MeteringRectangle[] meteringRectangleArr = awbRects.toArray(ChatConstants.EMPTY_RECTANGLES);

                        RenderConfig tryLSchedulerConstant = chatConstants.scheduler;
                        CameraImpl camera = chatConstants.camera;
                        camera.removeCaptureListener(chatConstants.sessionListener);
                        Future future = chatConstants.autoCancelHandle;
                        if (future != null) {
                            future.cancel(true);
                            chatConstants.autoCancelHandle = null;
                        }
                        // The pending timeout of the previous request is cancelled, so only the
                        // timer scheduled below remains.
                        Future future3 = chatConstants.timeoutHandle;
                        if (future3 != null) {
                            future3.cancel(true);
                            chatConstants.timeoutHandle = null;
                        }
                        chatConstants.afRects = A;
                        chatConstants.aeRects = meteringRectangleArr2;
                        chatConstants.awbRects = meteringRectangleArr;
                        long configId;
                        // With AF rectangles, focusing starts and triggerAf(true) runs after the
                        // session config update. With none, focus is marked completed but not
                        // successful, and no trigger is sent.
                        if (A.length > 0) {
                            chatConstants.focusing = true;
                            chatConstants.focusCompleted = false;
                            chatConstants.focusSucceeded = false;
                            configId = camera.updateSessionConfig();
                            chatConstants.triggerAf(true);
                        } else {
                            chatConstants.focusing = false;
                            chatConstants.focusCompleted = true;
                            chatConstants.focusSucceeded = false;
                            configId = camera.updateSessionConfig();
                        }
                        chatConstants.afState = 0;
                        boolean z = camera.resolveAfMode(1) == 1;
                        // The FocusCallback receives the configId from the update above and
                        // whether resolveAfMode(1) returned 1. It replaces sessionListener so that
                        // the next call can remove it.
                        FocusCallback focusCallback = new FocusCallback(chatConstants, z, configId);
                        chatConstants.sessionListener = focusCallback;
                        camera.addCaptureListener(focusCallback);
                        // focusCounter is incremented and the new id is handed to both scheduled
                        // tasks; for example, a counter of 2 yields id 3 for this request.
                        long focusId = chatConstants.focusCounter + 1;
                        chatConstants.focusCounter = focusId;
                        ConnectTask timeoutTask = new ConnectTask(chatConstants, focusId, 1);
                        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                        // The timeout task is always scheduled for 5000 ms. The auto-cancel task
                        // is scheduled only for a positive duration: 3000 schedules it at 3000 ms,
                        // and 0 schedules none.
                        chatConstants.timeoutHandle = tryLSchedulerConstant.schedule(timeoutTask, 5000, timeUnit);
                        long autoCancelDuration = meteringSet.autoCancelDuration;
                        if (autoCancelDuration > 0) {
                            chatConstants.autoCancelHandle = tryLSchedulerConstant.schedule(new ConnectTask(chatConstants, focusId, 2), autoCancelDuration, timeUnit);
                        }
                    }
                }
                return;
            }
            case 19: {
                CameraController cameraController = (CameraController) obj3;
                b completerTask = (b) obj2;
                Snapshot snapshot = (Snapshot) obj;
                // When inactive, zoom is reset to 1.0 and a snapshot is taken while holding the
                // state lock. The snapshot is published after the lock is released, and the
                // completer fails with OperationCanceledException.
                if (!cameraController.active) {
                    Snapshot zoomState2;
                    synchronized (((CameraState) cameraController.state)) {
                        CameraState zoomStateImpl = (CameraState) cameraController.state;
                        zoomStateImpl.setZoom(1.0F);
                        zoomState2 = Snapshot.of((CameraState) cameraController.state);
                    }
                    cameraController.publishState(zoomState2);
                    completerTask.d(new CameraControl.OperationCanceledException("Camera is not active."));
                    return;
                }
                ((GalleryFinishReceiver) cameraController.zoomImpl).setZoomRatio(snapshot.value, completerTask);
                ((CameraImpl) cameraController.camera).updateSessionConfig();
                return;
            }
            case 20: {
                SurfaceCallback surfaceCallback = (SurfaceCallback) obj3;
                // Forwards the session and surface to the wrapped callback.
                surfaceCallback.callback.onSurfacePrepared((CameraCaptureSession) obj2, (Surface) obj);
                return;
            }
            default: {
                Cache diskStorageCache = (Cache) obj3;
                CacheKey cacheKey = (CacheKey) obj2;
                EncodedImage encodedImage = (EncodedImage) obj;
                CacheListener listener = diskStorageCache.stagingArea;
                try {
                    // Cleanup is in a finally block: the entry leaves the staging area and the
                    // image is closed even if the write throws. The exception still propagates
                    // afterwards.
                    diskStorageCache.writeToDisk(cacheKey, encodedImage);
                } finally {
                    listener.remove(cacheKey, encodedImage);
                    encodedImage.close();
                }
            }
        }
    }

    /**
     * Fixes type 10, which registers outputSurface with the renderer core and reports through
     * completer.
     */
    public TaskRunnable(SurfaceRendererCore surfaceRendererCore, OutputSurface outputSurface, b completer) {
        this.type = 10;
        this.target = surfaceRendererCore;
        this.arg1 = outputSurface;
        this.arg2 = completer;
    }

    /**
     * Fixes type 12, the same registration against the effects core.
     */
    public TaskRunnable(SurfaceEffectsCore surfaceEffectsCore, OutputSurface outputSurface, b completer) {
        this.type = 12;
        this.target = surfaceEffectsCore;
        this.arg1 = outputSurface;
        this.arg2 = completer;
    }
}
