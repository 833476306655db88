/*
 * Tests Timers.c, which returns a java.util.Timer for a Runnable, and Timers.a, which builds an
 * Android CountDownTimer. The Runnables are expected on the main thread. waitOnMainThread
 * therefore sleeps real time so the timer can fire, then idles Robolectric's main looper to run
 * what was posted. The CountDownTimer test instead advances the looper's clock with idleFor and
 * uses no real time.
 */
package com.syvonia.jfkit.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.CountDownTimer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimersTest {

    /**
     * The sleep covers the timer's real delay. The idle runs the posted Runnable on the main
     * thread.
     */
    private static void waitOnMainThread(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledTaskFiresOnceOnTheMainThread() throws InterruptedException {
        final List<Thread> threads = new ArrayList<>();
        Timers.c(20L, false, () -> threads.add(Thread.currentThread()));

        waitOnMainThread(300L);
        // The second wait checks that a timer made with false does not fire again.
        waitOnMainThread(100L);

        assertEquals(1, threads.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void cancelledTimersStopFiring() throws InterruptedException {
        final AtomicInteger pending = new AtomicInteger();
        final Timer pendingTimer = Timers.c(200L, false, pending::incrementAndGet);
        // This timer is cancelled before its 200 ms pass, so pending stays 0.
        pendingTimer.cancel();

        final AtomicInteger repeating = new AtomicInteger();
        // With true and 20 ms, about 300 ms of waiting should bring at least two runs.
        final Timer repeatingTimer = Timers.c(20L, true, repeating::incrementAndGet);
        waitOnMainThread(300L);
        repeatingTimer.cancel();
        // The count is taken right after cancel. The later 300 ms wait must not change it.
        final int fired = repeating.get();
        waitOnMainThread(300L);

        assertEquals(0, pending.get());
        assertEquals(true, fired >= 2);
        assertEquals(fired, repeating.get());
    }

    @Test
    public void countDownTimerTicksThenReportsItsEnd() {
        final AtomicInteger ticks = new AtomicInteger();
        final List<CountDownTimer> finished = new ArrayList<>();
        // The timer runs 1000 ms with ticks every 250 ms. The finish block receives the timer
        // itself.
        final CountDownTimer timer = Timers.a(1000L, 250L, finished::add, ticks::incrementAndGet);

        timer.start();
        // At 500 ms of looper time the timer has not finished. After a further 1000 ms, 1500 ms in
        // total, it reports its end once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500L));
        assertEquals(0, finished.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000L));

        assertEquals(1, finished.size());
        assertSame(timer, finished.get(0));
        // The check allows any count of two or more, not an exact number of ticks.
        assertEquals(true, ticks.get() >= 2);
    }
}
