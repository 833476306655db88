/*
 * Tests Lazy, ParameterizedLazy and Optional by counting builder runs. Each is expected not to run
 * its builder until a value is first asked for, and then to return that first value on every later
 * call.
 */
package com.syvonia.jfkit.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class LazyTest {

    @Test
    public void lazyBuildsOnceEvenWhenManyThreadsAsk() throws InterruptedException {
        final AtomicInteger builds = new AtomicInteger();
        final Lazy<Object> lazy = Lazy.newSynchronizedInstance(() -> {
            builds.incrementAndGet();
            return new Object();
        });
        // Creating the Lazy is expected not to run the builder.
        assertEquals(0, builds.get());

        final CountDownLatch start = new CountDownLatch(1);
        final List<Object> seen = java.util.Collections.synchronizedList(new ArrayList<>());
        final List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            final Thread thread = new Thread(() -> {
                try {
                    // All eight threads block on the latch, so their calls to a() start together
                    // once it opens.
                    start.await();
                } catch (InterruptedException ignored) {
                }
                seen.add(lazy.a());
            });
            thread.start();
            threads.add(thread);
        }
        start.countDown();
        for (final Thread thread : threads) {
            thread.join();
        }

        // One build, and every thread holding the same object that get() returns, show the builder
        // ran once.
        assertEquals(1, builds.get());
        for (final Object value : seen) {
            assertSame(lazy.get(), value);
        }
    }

    @Test
    public void lazyKeepsANullResultWithoutBuildingAgain() {
        final AtomicInteger builds = new AtomicInteger();
        final Lazy<String> lazy = Lazy.b(() -> {
            builds.incrementAndGet();
            return null;
        });

        // A null result is kept. The second a() does not rebuild, so builds stays 1.
        assertNull(lazy.a());
        assertNull(lazy.a());
        assertEquals(1, builds.get());
    }

    @Test
    public void parameterizedLazyBuildsFromTheFirstParameterOnly() {
        final ParameterizedLazy<String, String> lazy = ParameterizedLazy.b(owner -> "built for " + owner);

        assertEquals("built for first", lazy.a("first"));
        // Once a value exists, a later parameter is ignored, and the value built for "first" comes
        // back.
        assertEquals("built for first", lazy.a("second"));
    }

    @Test
    public void optionalIsEmptyUntilSomethingAsksForIt() {
        final AtomicInteger builds = new AtomicInteger();
        final Optional<Object> optional = Optional.b(() -> {
            builds.incrementAndGet();
            return new Object();
        });

        // getIfCreated returns null before any a() call and is not expected to run the builder
        // itself.
        assertNull(optional.getIfCreated());
        final Object value = optional.a();
        assertSame(value, optional.getIfCreated());
        assertSame(value, optional.get());
        assertEquals(1, builds.get());
    }
}
