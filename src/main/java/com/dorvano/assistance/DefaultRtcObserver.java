/*
 * Runs tasks one after another on a single background HandlerThread that exists only between
 * start() and stop(). execute posts each task to that thread's looper. All three methods lock the
 * instance, so a task submitted during stop() either is queued before the quit or is dropped.
 */
package com.dorvano.assistance;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * The signalling client's own thread: tasks run on it one after the other, from start to stop.
 */
public final class DefaultRtcObserver implements Executor {

    private HandlerThread thread;
    private Handler handler;

    /**
     * A second call while the thread runs does nothing. The handler is built only after
     * thread.start(), because getLooper waits until the new thread has prepared its looper.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("DefaultRtcObserver");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void stop() {
        if (thread == null) {
            return;
        }
        // quitSafely still runs messages that are already due, then ends the looper. Clearing
        // handler afterwards makes later execute calls drop their tasks.
        thread.quitSafely();
        thread = null;
        handler = null;
    }

    @Override
    public synchronized void execute(Runnable task) {
        // Before start() or after stop(), the task is discarded silently rather than run.
        if (handler == null) {
            return;
        }
        handler.post(task);
    }
}
