/*
 * Routes work to the main thread through one Handler bound to the main looper. post and
 * postDelayed always queue the task. runOnMainThread runs it at once when already on the main
 * thread and queues it otherwise. runOnMainThreadAndWait can also block a background caller until
 * the task has run.
 */
package app.device;

import android.os.Handler;
import android.os.Looper;

import app.callbacks.AppLog;
import app.tasks.LatchedRunnable;

import com.dorvano.client.dependencies.webrtc.activities.ViewDispatchTask;

import java.util.concurrent.CountDownLatch;

public abstract class MainThreadHandlers {

    public static final int NO_DELAY = 0;

    private static final String TAG = "Handlers";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * uptimeMillis is on the SystemClock.uptimeMillis clock, as Handler.postAtTime expects.
     */
    public static void postAtTime(ViewDispatchTask runnable, long uptimeMillis) {
        mainHandler.postAtTime(runnable, uptimeMillis);
    }

    public static void post(Runnable runnable) {
        postDelayed(runnable, NO_DELAY);
    }

    public static void execute(Runnable runnable) {
        post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Zero and negative delays post without delay, so -5 behaves like 0.
        if (delayMillis > NO_DELAY) {
            mainHandler.postDelayed(runnable, delayMillis);
        }
        else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Removes only pending posts of this exact runnable; a run already in progress is not stopped.
     */
    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMainThreadWithDelay(runnable, NO_DELAY);
    }

    public static void runOnMainThreadWithDelay(Runnable runnable, long delayMillis) {
        if (delayMillis > NO_DELAY) {
            MainThreadHandlers.postDelayed(runnable, delayMillis);
        }
        else {
            // With no delay, the task runs inline when called on the main thread, unlike post,
            // which always waits its turn in the queue.
            MainThreadHandlers.runOnMainThreadAndWait(runnable, false);
        }
    }

    public static void runOnMainThreadAndWait(Runnable runnable, boolean waitFinish) {
        // Running inline here keeps a main-thread call with waitFinish true from awaiting a latch
        // that only the main thread could count down.
        if (Looper.myLooper() == mainHandler.getLooper()) {
            runnable.run();
        }
        else {
            // Blocks the caller until the latch is counted down; an interrupt ends the wait early,
            // is logged and the thread's interrupt status is restored.
            if (waitFinish) {
                CountDownLatch latch = new CountDownLatch(1);
                MainThreadHandlers.post(new LatchedRunnable(runnable, 15, latch));

                try {
                    // await has no timeout, and the caller is released only when LatchedRunnable
                    // counts the latch down.
                    latch.await();
                }
                catch (InterruptedException e) {
                    AppLog.debug(TAG, "Thread interrupted while waiting.");
                    Thread.currentThread().interrupt();
                }
            }
            else {
                MainThreadHandlers.post(runnable);
            }
        }
    }
}
