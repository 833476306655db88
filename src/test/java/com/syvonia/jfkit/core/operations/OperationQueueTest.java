/*
 * Tests OperationQueue with BlockOperation, AsynchronousBlockOperation and AsynchronousOperation,
 * covering order, dependencies across queues, chaining, cancellation, priority, a limit of running
 * operations and main-thread delivery. Several tests call q(true) on a queue before adding work
 * and q(false) before s(). The assertions right after s() expect every queued operation to have
 * run or been skipped. Robolectric's main looper is idled by hand in the last test, because work
 * sent to the main queue only runs then.
 */
package com.syvonia.jfkit.core.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationQueueTest {

    /**
     * Each operation appends its name to the shared log when its block runs. The log order is
     * therefore the order in which the operations ran.
     */
    private static BlockOperation record(List<String> log, String name) {
        return new BlockOperation(() -> log.add(name));
    }

    @Test
    public void serialQueueRunsOperationsInOrderAndWaitsForThem() {
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        final OperationQueue queue = OperationQueue.newSerialQueue("test.serial");

        // Three operations are added in one call. After s(), the log must read a, b, c and l()
        // must be empty.
        queue.f(Arrays.asList(record(log, "a"), record(log, "b"), record(log, "c")), false);
        queue.s();

        assertEquals(Arrays.asList("a", "b", "c"), log);
        assertTrue(queue.l().isEmpty());
    }

    @Test
    public void dependenciesHoldAnOperationBackAcrossQueues() {
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        final OperationQueue first = OperationQueue.n(0, "test.first");
        final OperationQueue second = OperationQueue.n(0, "test.second");

        final AsynchronousBlockOperation download = new AsynchronousBlockOperation(() -> log.add("download"));
        final BlockOperation show = record(log, "show");
        // show depends on download through b. show's queue also receives its operation first, so
        // only that dependency keeps show from running ahead.
        show.b(download);

        second.d(show, false);
        first.d(download, false);
        // Spins until download's block has run on its queue's thread.
        while (!log.contains("download")) {
            Thread.yield();
        }
        // While download has not had f() called, show is expected to report false from both m()
        // and n().
        assertFalse(show.m() || show.n());

        // f() on download is followed by u() on show. The log must then list show after download.
        download.f();
        show.u();

        assertEquals(Arrays.asList("download", "show"), log);
    }

    @Test
    public void chainedOperationsRunOneAfterAnotherOnAConcurrentQueue() {
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        final List<Operation> chain = Operation.chainOperations(Arrays.asList(
                record(log, "1"), record(log, "2"), record(log, "3"), record(log, "4")));

        // Unlike the other tests, no s() call follows this true argument. The log is expected to
        // be complete as soon as f returns.
        OperationQueue.h().f(chain, true);

        assertEquals(Arrays.asList("1", "2", "3", "4"), log);
    }

    @Test
    public void cancelledOperationSkipsItsWorkButFinishesAndReleasesDependents() {
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        final OperationQueue queue = OperationQueue.newSerialQueue("test.cancel");
        queue.q(true);

        final BlockOperation cancelled = record(log, "cancelled");
        final BlockOperation dependent = record(log, "dependent");
        dependent.b(cancelled);
        cancelled.r(() -> log.add("completion"));
        queue.f(Arrays.asList(cancelled, dependent), false);

        // d() is called on the first operation while the queue is held by q(true). The expected
        // log lacks "cancelled" but holds the r completion block and then "dependent", so the
        // dependent is still released.
        cancelled.d();
        assertTrue(cancelled.l());
        queue.q(false);
        queue.s();

        assertTrue(cancelled.n());
        assertEquals(Arrays.asList("completion", "dependent"), log);
    }

    @Test
    public void cancelAllOperationsStopsWhatIsWaiting() {
        final AtomicInteger runs = new AtomicInteger();
        final OperationQueue queue = OperationQueue.newSerialQueue("test.cancelAll");
        queue.q(true);
        for (int i = 0; i < 5; i++) {
            // Five plain Runnables are added through e. After g() and q(false), none is expected
            // to have run, so runs stays 0.
            queue.e(runs::incrementAndGet);
        }

        queue.g();
        queue.q(false);
        queue.s();

        assertEquals(0, runs.get());
    }

    @Test
    public void higherPriorityStartsFirstWhenBothAreReady() {
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        final OperationQueue queue = OperationQueue.newSerialQueue("test.priority");
        queue.q(true);

        final BlockOperation normal = record(log, "normal");
        final BlockOperation urgent = record(log, "urgent");
        // urgent is added after normal but given VERY_HIGH. The expected log puts urgent first.
        urgent.s(Operation.QueuePriority.VERY_HIGH);
        queue.d(normal, false);
        queue.d(urgent, false);
        queue.q(false);
        queue.s();

        assertEquals(Arrays.asList("urgent", "normal"), log);
    }

    @Test
    public void maxConcurrentOperationCountLimitsRunningOperations() throws InterruptedException {
        // The queue is built with 2. Four asynchronous operations each finish on a helper thread
        // only after the latch opens.
        final OperationQueue queue = OperationQueue.n(2, "test.limit");
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger highest = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);
        final List<AsynchronousBlockOperation> operations = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // A one-element array lets the block reach the operation it is being passed to, so the
            // helper thread can call w on it.
            final AsynchronousBlockOperation[] self = new AsynchronousBlockOperation[1];
            self[0] = new AsynchronousBlockOperation(() -> {
                // highest keeps the largest number of blocks seen running at the same moment.
                highest.accumulateAndGet(running.incrementAndGet(), Math::max);
                new Thread(() -> {
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    running.decrementAndGet();
                    AsynchronousBlockOperation.w(self[0]);
                }).start();
            });
            operations.add(self[0]);
        }
        queue.f(operations, false);
        // Polls up to 500 times at 10 ms, about five seconds, until two blocks run. Then it waits
        // 100 ms more, which would give a third block time to start.
        for (int i = 0; i < 500 && running.get() < 2; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertEquals(2, running.get());
        // All four are still expected in l() while the latch is closed.
        assertEquals(4, queue.l().size());

        release.countDown();
        queue.s();
        // A highest of 2 means no more than two blocks ran at once, matching the 2 passed to n().
        assertEquals(2, highest.get());
    }

    @Test
    public void asynchronousOperationStaysExecutingUntilFinished() throws InterruptedException {
        final AsynchronousOperation operation = new AsynchronousOperation();
        // After t(), m() is true and n() false. f() runs on another thread, and u() on the test
        // thread returns with the two flags swapped.
        operation.t();
        assertTrue(operation.m());
        assertFalse(operation.n());

        new Thread(operation::f).start();
        operation.u();

        assertTrue(operation.n());
        assertFalse(operation.m());
    }

    @Test
    public void mainQueueRunsOnTheMainThread() {
        final List<Thread> threads = new ArrayList<>();
        // The block added to j()'s queue through e has not run yet. It runs when Robolectric's
        // main looper is idled, on that looper's thread.
        OperationQueue.j().e(() -> threads.add(Thread.currentThread()));
        assertTrue(threads.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), threads);
    }
}
