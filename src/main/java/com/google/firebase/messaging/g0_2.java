package com.google.firebase.messaging;

import android.util.Log;

import androidx.media3.ui.DefaultTimeBar;

import com.facebook.react.modules.core.JavaTimerManager;
import com.mrousavy.camera.frameprocessors.VisionCameraScheduler;
import com.shopify.reactnative.skia.PlatformContext;
import com.swmansion.worklets.AndroidUIScheduler;

import audio.AudioCapture;
import chat.ButtonClickListener;
import chat.ChatViewBinder;
import chat.MessageContentType;
import chat.MutableChatRoomMessage;
import concurrent.CompletionHolder;
import app.core.MultiplexAdapter;
import deferred.DeferredTarget;
import graphics.CanvasView;
import graphics.DrawScheduler;
import holders.ValueHolder;
import hooks.Disposer;
import internal.CameraController;
import internal.StateCallback;
import internal.StringFormatter;
import network.NetworkMonitor;
import playback.PlaybackRenderer;
import playback.PlaybackTracker;
import refs.ControllerRef;
import registry.Registration;
import registry.RegistrationListener;
import registry.ResultCallback;
import render.RenderLoop;
import shapes.ShapeManager;
import store.MessageStore;
import support.BackgroundTaskContext;
import support.Logging;
import timers.TimerRegistry;
import ui.DeferredAction;
import ui.PendingRunner;
import views.ChatScreen;
import work.PendingFuture;

import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

// Runs one of several small actions on the held object, chosen by the action index a.
public final class g0_2 implements Runnable {
    /**
     * Selects the branch in run(). Any value outside 0 to 28 falls to the network refresh branch.
     */
    public final int a;
    public final Object b_3;

    @Override
    public final void run() {
        switch (a) {
            case 0:
                h0_2 request = (h0_2) this.b_3;
                Log.w(
                        "FirebaseMessaging",
                        "Service took too long to process intent: "
                                + request.a.getAction()
                                + " finishing.");
                // Completing with null releases whoever waits on the request, even though
                // processing has not finished.
                request.b.complete(null);
                break;
            case 1:
                VisionCameraScheduler.a(
                        (VisionCameraScheduler) b_3);
                break;
            case 2:
                com.reactnativecommunity.picker.e_2.c(
                        (com.reactnativecommunity.picker.e_2) b_3);
                break;
            case 3:
                PlatformContext.a((PlatformContext) this.b_3);
                break;
            case 4:
                AndroidUIScheduler.a((AndroidUIScheduler) this.b_3);
                break;
            case 5:
                AudioCapture audio = (AudioCapture) this.b_3;
                int stateIndex = StringFormatter.ordinalOf(audio.state);
                // Only state 1 leads to a stop. State 2 only logs, and every other state does
                // nothing.
                if (stateIndex != 1) {
                    if (stateIndex == 2) {
                        Logging.warn("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                    }
                } else {
                    // The state is changed before stopAudio runs.
                    audio.setState(1);
                    audio.stopAudio();
                }
                break;
            case 6:
                ((DeferredTarget) b_3).getClass();
                break;
            case 7:
                MultiplexAdapter adapter = (MultiplexAdapter) b_3;
                AudioCapture capture = (AudioCapture) adapter.target;
                // The flag is set in every state, but the trigger is handled at once only in state
                // 2.
                capture.triggered = true;
                if (capture.state == 2) {
                    capture.handleTrigger();
                }
                break;
            case 8:
                MessageStore store = (MessageStore) b_3;
                store.sendEvent(store.currentEventTime(), 1028, new i_2(16));
                store.listeners.release();
                break;
            case 9:
                ShapeManager.refreshFlags(
                        (ShapeManager) b_3);
                break;
            case 10:
                CompletionHolder holder = (CompletionHolder) this.b_3;
                androidx.concurrent.futures.b completer = holder.completer;
                // Clearing the completer after use makes a second run of this action a no-op.
                if (completer != null) {
                    completer.b(null);
                    holder.completer = null;
                }
                break;
            case 11:
                PlaybackTracker tracker = (PlaybackTracker) b_3;
                // 300000 ms is five minutes. Reaching it requests a reset and restarts the count
                // from zero.
                if (tracker.elapsedTimeMs >= 300000L) {
                    ((PlaybackRenderer) tracker.owner.delegate).resetRequested = true;
                    tracker.elapsedTimeMs = 0L;
                }
                break;
            case 12:
                PendingRunner runner = (PendingRunner) b_3;
                Runnable pending = runner.pending;
                if (pending != null) {
                    // The runnable is cleared only after it returns, so if it throws it stays
                    // pending.
                    pending.run();
                    runner.pending = null;
                }
                break;
            case 13:
                DeferredAction.execute((DeferredAction) this.b_3);
                break;
            case 14:
                MessageContentType contentType = (MessageContentType) this.b_3;
                synchronized (contentType.lock) {
                    contentType.pendingUpdate = null;
                    // The queued message is taken and cleared under the lock before sending, so
                    // the same message is not sent twice.
                    MutableChatRoomMessage message = contentType.queuedMessage;
                    if (message != null) {
                        contentType.queuedMessage = null;
                        contentType.send(message);
                    }
                    // Breaking inside the synchronized block releases the lock and leaves the
                    // switch.
                    break;
                }
            case 15:
                ((ButtonClickListener) b_3).refresh();
                break;
            case 16:
                ChatScreen screen =
                        (ChatScreen) ((ValueHolder) ((ChatViewBinder) b_3).holder).value;
                if (screen != null) {
                    screen.updater.trigger();
                }
                break;
            case 17:
                StateCallback callback = (StateCallback) this.b_3;
                // The shutdown happens only when the controller is in state 4.
                if (callback.controller.state == 4) {
                    callback.controller.shutdown(false);
                }
                break;
            case 18:
                ControllerRef ref = (ControllerRef) this.b_3;
                // A retry happens only when the controller is in state 9.
                if (((CameraController) ref.target).state == 9) {
                    ((CameraController) ref.target).retry();
                }
                break;
            case 19:
                ((PendingFuture) b_3).cancel(true);
                break;
            case 20:
                ((RenderLoop) this.b_3).tick();
                break;
            case 21:
                Registration registration = (Registration) this.b_3;
                // The released flag makes this idempotent. The listener is told at most once, and
                // the registration is removed at most once.
                if (!registration.released) {
                    RegistrationListener listener = registration.listener;
                    if (listener != null) {
                        // The listener is notified before the registration leaves its owner's set.
                        listener.onRemoved(registration.key);
                    }
                    registration.owner.registrations.remove(registration);
                    registration.released = true;
                }
                break;
            case 22:
                ResultCallback resultCallback = (ResultCallback) this.b_3;
                resultCallback.complete(null);
                break;
            case 23:
                ((Disposer) this.b_3).dispose();
                break;
            case 24:
                ((MultiplexAdapter) this.b_3).process();
                break;
            case 25:
                DefaultTimeBar timeBar = (DefaultTimeBar) this.b_3;
                int constant = DefaultTimeBar.P;
                timeBar.d(false);
                break;
            case 26:
                ((DrawScheduler) this.b_3).redraw();
                break;
            case 27:
                ((CanvasView) this.b_3).invalidate();
                break;
            case 28:
                // A CopyOnWriteArraySet iterator walks a snapshot, so managers added or removed
                // meanwhile neither show up nor cause a ConcurrentModificationException.
                Iterator<JavaTimerManager> managers =
                        ((CopyOnWriteArraySet<JavaTimerManager>) ((TimerRegistry) b_3).managers).iterator();

                while (managers.hasNext()) {
                    JavaTimerManager manager = (JavaTimerManager) managers.next();
                    manager.getClass();
                    WeakHashMap instances = TimerRegistry.instances;
                    // Only managers whose context has no active background tasks are reset, with
                    // the flag cleared before a() and b() run.
                    if (BackgroundTaskContext.getInstance(manager.a).activeTasks.isEmpty()) {
                        manager.i.set(false);
                        manager.a();
                        manager.b();
                    }
                }
                break;
            default:
                NetworkMonitor monitor = (NetworkMonitor) this.b_3;
                monitor.getClass();

                try {
                    // When the lookup throws, notifyChange is skipped along with the update.
                    monitor.capabilities = monitor.connectivityManager.getNetworkCapabilities(monitor.network);
                    monitor.notifyChange();
                } catch (SecurityException ignored) {
                    // Without permission the previous capabilities are kept.
                }
        }
    }

    public g0_2(int action, Object target) {
        this.a = action;
        this.b_3 = target;
    }

    /**
     * The flag only tells the overloads apart. The action is always 6.
     */
    public g0_2(DeferredTarget target, boolean flag) {
        a = 6;
        b_3 = target;
    }

    /**
     * The int only tells the overloads apart. The action is always 28.
     */
    public g0_2(TimerRegistry registry, int action) {
        a = 28;
        b_3 = registry;
    }
}
