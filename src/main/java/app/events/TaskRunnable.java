/*
 * Runs one of many small deferred jobs, chosen by the integer kind given at construction and
 * applied to the object held in target. run switches on kind, and each case casts target to the
 * type that case expects; any kind without its own case treats target as a JSONObject. Several
 * kinds keep themselves going: auto-scrolling reposts this same runnable on each animation frame,
 * and the fullscreen keep-screen-on check reposts itself every 200 ms. Two kinds take part in
 * WebSocketClient's write path: kind 1 defers kind 0 to the next event-loop tick, and kind 0 marks
 * the client writable and emits "drain". The larger kinds, batched event dispatch and serial-queue
 * draining, live in their own methods.
 */
package app.events;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.v0_2;
import androidx.lifecycle.n_2;
import androidx.viewpager.widget.ViewPager;

import app.async.CancellableFuture;
import app.callback2.ChatSession;
import app.common.PendingWork;
import app.common.RequestBuilder;
import app.concurrent.PendingRunnable;
import app.concurrent.SerialExecutor;
import app.drag.DragHelper;
import app.host.ActivityHost;
import app.lifecycle.ScopedLifecycleOwner;
import app.location.BaseLocationComponent;
import app.media.AssistanceDelegate;
import app.playback.PlaybackControl;
import app.power.TimedWakeLock;
import app.rendering.PendingWorkItem;
import app.scheduling.DelayedCallback;
import app.scrolling.AutoScroller;
import app.scrolling.ScrollAnimator;
import app.sheet.SettleRunnable;
import app.support.ErrorLog;
import app.support.EventLog;
import app.tasks.ActivityHost2;
import app.tasks.CompletionListener;
import app.threading.EventLoop;
import app.tracing.JsonTask;
import app.tracing.TraceHelper;
import app.ui.CameraController;
import app.uievents.BatchEventDispatchedListener;
import app.uievents.EventDispatcher;
import app.uievents.TaskRequest;
import app.video.FullscreenPlayerDialog;
import app.widget.MenuActionCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Runnable whose behaviour is selected by {@code kind}, acting on {@code target}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch taken in run; it never changes after construction.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on; its runtime type must match the branch, or the cast in
     * run throws ClassCastException.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Sorts the events queued on the dispatcher, sends each one to the emitter and disposes of it,
     * then resets the queue while still holding the lock; listeners are told afterwards, outside
     * the lock.
     */
    private final void dispatchBatchedEvents() {
        TraceHelper.beginSection("DispatchEventsRunnable");
        try {
            // Clearing dispatchScheduled before the lock is taken lets an event queued during this
            // pass schedule a fresh dispatch instead of being stranded.
            TraceHelper.traceCounter(((EventDispatcher) this.target).scheduleCounter.getAndIncrement(), "ScheduleDispatchFrameCallback");
            ((EventDispatcher) this.target).dispatchScheduled = false;
            EventDispatcher dispatcher = (EventDispatcher) this.target;
            synchronized (dispatcher.eventsLock) {
                int count = dispatcher.eventsCount;
                if (count > 0) {
                    // A single event needs no sorting; with several, EVENT_COMPARATOR decides the
                    // order in which they are emitted.
                    if (count > 1) {
                        Arrays.sort(dispatcher.eventsToDispatch, 0, count, EventDispatcher.EVENT_COMPARATOR);
                    }
                    int total = dispatcher.eventsCount;
                    for (int i = 0; i < total; ++i) {
                        TaskRequest event = dispatcher.eventsToDispatch[i];
                        if (event == null) continue;
                        String eventName = event.getEventName();
                        int traceId = event.traceId;
                        TraceHelper.traceCounter(traceId, eventName);
                        event.dispatch(dispatcher.eventEmitter);
                        // Each event is reset and disposed right after dispatch, so an event
                        // instance must not be used again once it has gone through here.
                        event.initialized = false;
                        event.dispose();
                    }
                    // Nulling the used slots drops references to disposed events, and clearing
                    // eventKeys keeps the key set consistent with an empty queue.
                    Arrays.fill(dispatcher.eventsToDispatch, 0, dispatcher.eventsCount, null);
                    dispatcher.eventsCount = 0;
                    dispatcher.eventKeys.clear();
                }
            }
            Iterator it = ((EventDispatcher) this.target).listeners.iterator();
            while (it.hasNext()) {
                ((BatchEventDispatchedListener) it.next()).onBatchEventDispatched();
            }
        } finally {
            // Closes the section opened by TraceHelper.beginSection above, even when a dispatch or
            // a listener throws.
            Trace.endSection();
        }
    }

    /**
     * Runs queued tasks on the calling thread until the executor's queue is empty. It lets only
     * one drainer be active at a time, keeps the thread's interrupt status from leaking into
     * tasks, and puts that status back when it finishes.
     */
    public void drainQueue() {
        boolean interrupted = false;
        boolean markedRunning = false;
        try {
            while (true) {
                SerialExecutor executor = (SerialExecutor) this.target;
                Runnable task;
                synchronized (executor.queue) {
                    // Runs once per drain: if another drain already holds the running state it
                    // backs off; otherwise it counts the run and claims the state.
                    if (!markedRunning) {
                        // 4 marks the worker as running, 1 as idle
                        if (executor.workerState == 4) {
                            return;
                        }
                        executor.workerRunCount = executor.workerRunCount + 1L;
                        executor.workerState = 4;
                        markedRunning = true;
                    }
                    task = (Runnable) executor.queue.poll();
                    // An empty queue returns the worker to idle under the same lock that offers
                    // use, so a task queued afterwards sees the idle state and can start a new
                    // drain.
                    if (task == null) {
                        executor.workerState = 1;
                        return;
                    }
                }
                // Clears any interrupt before each task so one task's interrupt does not reach the
                // next, while remembering it for the finally block.
                interrupted |= Thread.interrupted();
                try {
                    task.run();
                } catch (RuntimeException runtimeException) {
                    // A RuntimeException from one task is logged and the loop goes on with the
                    // next task. An Error escapes to case 6, which resets the state.
                    ErrorLog.log("SequentialExecutor", "Exception while executing runnable " + task, runtimeException);
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        // The cases are listed from high to low, but order does not matter because every case
        // returns.
        int kind = this.kind;
        switch (kind) {
            default: {
                // Reached for any kind from 23 up, or a negative kind, since those have no case of
                // their own.
                JsonTask.execute(JsonTask.create("", (JSONObject) this.target));
                return;
            }
            case 22: {
                ((ScopedLifecycleOwner) this.target).lifecycleRegistry.g(n_2.DESTROYED);
                return;
            }
            case 21: {
                ViewPager viewPager = (ViewPager) this.target;
                viewPager.setScrollState(0);
                viewPager.p();
                return;
            }
            case 20: {
                ((ActivityHost) this.target).tracker.record("onPostExecuteInner");
                return;
            }
            case 19: {
                ((RefreshTask) this.target).execute();
                return;
            }
            case 18: {
                this.dispatchBatchedEvents();
                return;
            }
            case 17: {
                ((DragHelper) this.target).setDragState(0);
                return;
            }
            case 16: {
                SettleRunnable settleRunnable = (SettleRunnable) this.target;
                settleRunnable.isContinuing = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) settleRunnable.behavior;
                DragHelper dragHelper = behavior.Q;
                // While the drag helper still reports settling, settling goes on toward the same
                // target state. When it stops, F is called only if P is 2.
                if (dragHelper != null && dragHelper.settleStep()) {
                    settleRunnable.continueSettling(settleRunnable.targetState);
                    return;
                }
                if (behavior.P == 2) {
                    behavior.F(settleRunnable.targetState);
                    return;
                }
                return;
            }
            case 15: {
                AutoScroller scroller = (AutoScroller) this.target;
                MenuActionCallback targetView = scroller.targetView;
                ScrollAnimator animator = scroller.animator;
                // A stopped scroller exits without reposting, which ends the frame loop.
                if (!scroller.animating) return;
                // On the first frame after a start, the animator's timing is set up from now, and
                // stopValue is set to 0.5.
                if (scroller.needsReset) {
                    scroller.needsReset = false;
                    long now = animator.startTime = AnimationUtils.currentAnimationTimeMillis();
                    animator.stopTime = -1L;
                    animator.lastTime = now;
                    animator.stopValue = 0.5f;
                }
                // Scrolling ends once the ramp-down after stopTime has passed, or when
                // shouldAnimate says no.
                if (animator.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > animator.stopTime + animator.rampDownDuration || !scroller.shouldAnimate()) {
                    scroller.animating = false;
                    return;
                }
                // Sends one cancel touch event (action 3) to the target view so it drops the
                // gesture it was tracking before programmatic scrolling begins.
                if (scroller.needsCancel) {
                    scroller.needsCancel = false;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                    targetView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (animator.lastTime == 0L) throw new RuntimeException("Cannot compute scroll delta before calling start()");
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                float value = animator.getValueAt(currentTime);
                long elapsed = currentTime - animator.lastTime;
                animator.lastTime = currentTime;
                // The factor 4v − 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5. For
                // example, v = 0.5, 16 ms elapsed and velocityY 2 give 16 × 1 × 2 = 32 pixels.
                int delta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * animator.velocityY);
                scroller.listView.scrollListBy(delta);
                WeakHashMap animatorMap = v0_2.a;
                // Reposts this same runnable so the next frame runs case 15 again.
                targetView.postOnAnimation(this);
                return;
            }
            case 14: {
                ((Toolbar) this.target).u();
                return;
            }
            case 13: {
                SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) this.target;
                // The keyboard is shown only when the f flag asks for it, and the flag is cleared
                // so it is shown once.
                if (!searchText.f) return;
                ((InputMethodManager) searchText.getContext().getSystemService("input_method")).showSoftInput(searchText, 0);
                searchText.f = false;
                return;
            }
            case 12: {
                MenuActionCallback listView = (MenuActionCallback) this.target;
                listView.hoverResolver = null;
                listView.drawableStateChanged();
                return;
            }
            case 11: {
                try {
                    // The dialog is held weakly, so this polling loop does not keep a dismissed
                    // dialog alive; once it is collected the loop stops.
                    FullscreenPlayerDialog dialog = (FullscreenPlayerDialog) ((WeakReference) this.target).get();
                    if (dialog == null) return;
                    Window window = dialog.getWindow();
                    if (window != null) {
                        PlaybackControl player = dialog.binding.playerView.getPlayer();
                        ChatSession session;
                        // The screen is kept on (flag 128) only while the player is in state 3,
                        // set to play, and not suppressed. Every other case clears the flag.
                        if (player != null && (session = (ChatSession) (AssistanceDelegate) player).playbackState() == 3 && session.playWhenReady()) {
                            session.verifyThread();
                            if (session.playbackInfo.suppressionReason == 0) {
                                window.addFlags(128);
                            } else {
                                window.clearFlags(128);
                            }
                        } else {
                            window.clearFlags(128);
                        }
                    }
                    // Polls again in 200 ms. The catch path returns without reposting, so any
                    // exception ends the loop.
                    dialog.handler.postDelayed(this, 200L);
                    return;
                } catch (Exception exception) {
                    EventLog.log("ExoPlayer Exception", "Failed to flag FLAG_KEEP_SCREEN_ON on fullscreen.");
                    EventLog.log("ExoPlayer Exception", exception.toString());
                    return;
                }
            }
            case 10: {
                ArrayList pending;
                // Swaps the two lists under the lock, so work added while this runs goes into the
                // other list and is left for the next pass.
                synchronized (((RequestBuilder) this.target).lock) {
                    RequestBuilder buffer = (RequestBuilder) this.target;
                    ArrayList active = (ArrayList) buffer.activeItems;
                    pending = (ArrayList) buffer.pendingItems;
                    buffer.activeItems = pending;
                    buffer.pendingItems = active;
                }
                // The size is read from the list that was just swapped into activeItems, so the
                // loop covers exactly the items gathered before the swap.
                int size = pending.size();
                int i = 0;
                while (i < size) {
                    ((PendingWorkItem) (PendingWork) ((ArrayList) ((RequestBuilder) this.target).activeItems).get(i)).perform();
                    ++i;
                }
                ((ArrayList) ((RequestBuilder) this.target).activeItems).clear();
                return;
            }
            case 9: {
                ((BaseLocationComponent) this.target).request = null;
                ((BaseLocationComponent) this.target).listener = null;
                return;
            }
            case 8: {
                ((CancellableFuture) this.target).cancel(true);
                return;
            }
            case 7: {
                View endIconView = ((TextInputLayout) this.target).c.g;
                endIconView.performClick();
                endIconView.jumpDrawablesToCurrentState();
                return;
            }
            case 6: {
                try {
                    this.drainQueue();
                    return;
                } catch (Error error) {
                    // An Error thrown out of a task bypasses the idle reset in drainQueue, so the
                    // worker is set back to idle here before rethrowing; otherwise later drains
                    // would see it as still running and return at once.
                    synchronized (((SerialExecutor) this.target).queue) {
                        ((SerialExecutor) this.target).workerState = 1;
                    }
                    throw error;
                }
            }
            case 5: {
                DelayedCallback callback = (DelayedCallback) this.target;
                // getAndSet(null) lets only the first caller proceed, so removeCallbacks runs at
                // most once even if this races with the pending task itself.
                if (((PendingRunnable) callback.pendingTask).runnableRef.getAndSet(null) == null) return;
                ((Handler) callback.handler).removeCallbacks((PendingRunnable) callback.pendingTask);
                return;
            }
            case 4: {
                synchronized (((ActivityHost2) this.target).lock) {
                    ((CompletionListener) ((ActivityHost2) this.target).listener).onComplete();
                }
                return;
            }
            case 3: {
                CameraController controller = (CameraController) this.target;
                // Does nothing until the controller is resolved. After that it broadcasts a fixed
                // action and schedules the controller's future runnable again 10 s later.
                if (!controller.resolved) return;
                Intent intent = new Intent("com.amazon.tv.networkmonitor.CONNECTIVITY_CHECK");
                ((Context) controller.promise).sendBroadcast(intent);
                ((Handler) controller.pendingOp).postDelayed((TaskRunnable) controller.future, 10000L);
                return;
            }
            case 2: {
                TimedWakeLock wakeLock = (TimedWakeLock) this.target;
                synchronized (wakeLock.lock) {
                    // The lock is checked again under its own monitor. If one release leaves it
                    // still held, the count is forced to 1 and everything is released, so a
                    // timeout always ends with the lock free.
                    if (!wakeLock.isHeld()) return;
                    Log.e("WakeLock", wakeLock.tag + " ** IS FORCE-RELEASED ON TIMEOUT **");
                    wakeLock.releaseOnce();
                    if (!wakeLock.isHeld()) return;
                    wakeLock.refCount = 1;
                    wakeLock.releaseAll();
                    return;
                }
            }
            case 1: {
                // Defers the drain notice by one event-loop tick, wrapping itself as the target of
                // a kind-0 runnable.
                EventLoop.nextTick(new TaskRunnable(0, this));
                return;
            }
            case 0: {
                // Here target is the kind-1 runnable, and its own target is the client passed to
                // it in WebSocketClient.write.
                WebSocketClient client = (WebSocketClient) ((TaskRunnable) this.target).target;
                client.writable = true;
                client.emit("drain");
                return;
            }
        }
    }

    /**
     * Builds the kind-11 keep-screen-on poller. The dialog is wrapped in a WeakReference here
     * because case 11 expects one.
     */
    public TaskRunnable(FullscreenPlayerDialog target) {
        this.kind = 11;
        this.target = new WeakReference<>(target);
    }
}
