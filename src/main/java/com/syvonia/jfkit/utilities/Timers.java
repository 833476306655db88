package com.syvonia.jfkit.utilities;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Count-down timers (made but not started; the caller starts them) and scheduled tasks that run
 * on the main thread once or repeatedly until their timer is cancelled.
 */
public final class Timers {
    private Timers() {}

    public interface OnFinishBlock {
        void f(CountDownTimer timer);
    }

    public interface OnTickBlock {
        void b();
    }

    public interface TaskBlock {
        void b();
    }

    private static Handler mainHandler;

    /**
     * A count-down timer of the given length that ticks at the interval.
     */
    public static CountDownTimer a(long millisInFuture, long countDownInterval, OnFinishBlock onFinish, OnTickBlock onTick) {
        return new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (onTick != null) {
                    onTick.b();
                }
            }

            @Override
            public void onFinish() {
                if (onFinish != null) {
                    onFinish.f(this);
                }
            }
        };
    }

    /**
     * A count-down timer that only reports its end.
     */
    public static CountDownTimer b(long millisInFuture, OnFinishBlock onFinish) {
        return a(millisInFuture, millisInFuture, onFinish, null);
    }

    public static CountDownTimer newCountDownTimer(long millisInFuture, OnFinishBlock onFinish) {
        return b(millisInFuture, onFinish);
    }

    public static CountDownTimer create(long millisInFuture, OnFinishBlock onFinish) {
        return b(millisInFuture, onFinish);
    }

    /**
     * Schedules the task after the delay or, when it repeats, at once and again at that interval.
     * Cancelling the returned timer stops it.
     */
    public static Timer c(long delayMillis, boolean repeats, TaskBlock task) {
        final TaskTimer timer = new TaskTimer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                main().post(() -> {
                    // A run already posted is dropped once the timer has been cancelled.
                    if (!timer.cancelled) {
                        task.b();
                    }
                });
                if (!repeats) {
                    timer.finish();
                }
            }
        };
        if (repeats) {
            timer.schedule(timerTask, 0L, Math.max(1L, delayMillis));
        } else {
            timer.schedule(timerTask, delayMillis);
        }
        return timer;
    }

    public static Timer schedule(long delayMillis, boolean repeats, TaskBlock task) {
        return c(delayMillis, repeats, task);
    }

    private static final class TaskTimer extends Timer {
        volatile boolean cancelled;

        TaskTimer() {
            super("Timers", true);
        }

        @Override
        public void cancel() {
            this.cancelled = true;
            super.cancel();
        }

        void finish() {
            super.cancel();
        }
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
