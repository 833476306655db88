/*
 * Tests Observers, BaseObserver and Executor with a Listener that records event strings. Observers
 * is checked for adding each observer once, removal, and notification either at once or later on
 * the main looper. BaseObserver is checked for forwarding to its target or running a fallback when
 * the target is null. Executor is checked for running blocks in order against its owner and for
 * reporting an Error when the owner is null.
 */
package com.syvonia.jfkit.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvonia.jfkit.data.Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObserversTest {

    private static final class Listener {
        final List<String> events = new ArrayList<>();
    }

    @Test
    public void observersAreAddedOnceRemovedAndNotified() {
        final Observers<Listener> observers = new Observers<>();
        final Listener first = new Listener();
        final Listener second = new Listener();
        observers.g(first);
        observers.g(second);
        // first is added twice, yet it receives "changed" only once.
        observers.g(first);

        // With false, the listeners' logs are filled before the next call returns.
        observers.e(listener -> listener.events.add("changed"), false);
        // After h(first), only second hears "closed".
        observers.h(first);
        observers.e(listener -> listener.events.add("closed"), false);

        assertEquals(Collections.singletonList("changed"), first.events);
        assertEquals(Arrays.asList("changed", "closed"), second.events);
    }

    @Test
    public void asynchronousNotificationsArriveOnTheMainThread() {
        final Observers<Listener> observers = new Observers<>();
        final Listener listener = new Listener();
        observers.g(listener);

        // With true, nothing runs until the main looper is idled. The recorded thread name is then
        // the main looper's.
        observers.e(observer -> observer.events.add(Thread.currentThread().getName()), true);
        assertTrue(listener.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread().getName()), listener.events);

        // An observer removed before the notification runs is not told.
        observers.e(observer -> observer.events.add("late"), true);
        observers.h(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The list still holds only the thread name from the earlier notification.
        assertEquals(1, listener.events.size());
    }

    @Test
    public void baseObserverForwardsToItsTargetOrFallsBack() {
        final Listener target = new Listener();
        final BaseObserver<Listener> observer = new BaseObserver<>(target);
        // With a null target, v runs the fallback instead of the block. w returns false even
        // though its predicate would return true.
        final BaseObserver<Listener> orphan = new BaseObserver<>(null);
        final List<String> fallbacks = new ArrayList<>();

        observer.v(listener -> listener.events.add("event"), () -> fallbacks.add("observer"));
        orphan.v(listener -> listener.events.add("lost"), () -> fallbacks.add("orphan"));

        assertEquals(Collections.singletonList("event"), target.events);
        assertEquals(Collections.singletonList("orphan"), fallbacks);
        // For a live target, w runs the predicate, and the predicate sees the event added above.
        assertTrue(observer.w(listener -> !listener.events.isEmpty(), false));
        assertFalse(orphan.w(listener -> true, false));
    }

    @Test
    public void executorRunsBlocksInOrderAgainstItsOwnerOrReportsItGone() throws InterruptedException {
        final Listener owner = new Listener();
        final Executor<Listener> executor = new Executor<>(owner);
        final CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            final String event = "task" + i;
            executor.b(listener -> listener.events.add(event), null);
        }
        // A last block counts down the latch, so the test can wait for the first three blocks
        // before checking their order.
        executor.b(listener -> done.countDown(), null);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("task0", "task1", "task2"), owner.events);

        final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch failed = new CountDownLatch(1);
        // With a null owner, the block never runs. The failure block instead receives an Error for
        // which a(2, "Executor") is true.
        new Executor<Listener>(null).b(listener -> listener.events.add("never"), error -> {
            errors.add(error);
            failed.countDown();
        });
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertTrue(((Error) errors.get(0)).a(2, "Executor"));
    }
}
