package com.syvonia.jfkit.core.operations;

import android.os.Handler;
import android.os.Looper;

import com.syvonia.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs operations once they are ready, at most maxConcurrentOperationCount at a time (no limit
 * when it is 0 or less), higher priorities first and otherwise in the order they were added. The
 * main queue hands each ready operation to the main thread's looper, which runs them one at a time
 * in that order; the other queues run theirs on background threads. A suspended queue starts
 * nothing new.
 */
public class OperationQueue {
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    private static final ExecutorService THREADS = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "OperationQueue-" + THREAD_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private static OperationQueue mainQueue;
    private static OperationQueue backgroundQueue;

    private final boolean main;
    private final int maxConcurrentOperationCount;
    private final List<Operation> operations = new ArrayList<>();
    private final Set<Operation> started = Collections.newSetFromMap(new IdentityHashMap<>());
    private Handler handler;
    private boolean suspended;
    private volatile String name;

    public OperationQueue(boolean main) {
        this(main, main ? 1 : Integer.MAX_VALUE, null);
    }

    private OperationQueue(boolean main, int maxConcurrentOperationCount, String name) {
        this.main = main;
        this.maxConcurrentOperationCount = maxConcurrentOperationCount <= 0 ? Integer.MAX_VALUE : maxConcurrentOperationCount;
        this.name = name;
    }

    // Shared and new queues

    /**
     * The queue of the main thread.
     */
    public static synchronized OperationQueue j() {
        if (mainQueue == null) {
            mainQueue = new OperationQueue(true, 1, "OperationQueue.main");
        }
        return mainQueue;
    }

    public static OperationQueue getMainQueue() {
        return j();
    }

    /**
     * The shared background queue, with no limit.
     */
    public static synchronized OperationQueue h() {
        if (backgroundQueue == null) {
            backgroundQueue = create(Integer.MAX_VALUE, "OperationQueue.background");
        }
        return backgroundQueue;
    }

    public static OperationQueue getBackgroundQueue() {
        return h();
    }

    public static OperationQueue n(int maxConcurrentOperationCount, String name) {
        return new OperationQueue(false, maxConcurrentOperationCount, name);
    }

    public static OperationQueue newQueue(int maxConcurrentOperationCount, String name) {
        return n(maxConcurrentOperationCount, name);
    }

    public static OperationQueue create(int maxConcurrentOperationCount, String name) {
        return n(maxConcurrentOperationCount, name);
    }

    public static OperationQueue newSerialQueue(String name) {
        return n(1, name);
    }

    // Adding operations

    /**
     * Adds the operation, and waits for it to finish if asked to.
     */
    public final void d(Operation operation, boolean waitUntilFinished) {
        f(Collections.singletonList(operation), waitUntilFinished);
    }

    public final void addOperation(Operation operation) {
        d(operation, false);
    }

    /**
     * Adds an operation that runs the block, and returns it.
     */
    public final BlockOperation e(Blocks.Block block) {
        final BlockOperation operation = new BlockOperation(block);
        d(operation, false);
        return operation;
    }

    public final BlockOperation addOperation(Blocks.Block block) {
        return e(block);
    }

    /**
     * Adds the operations, and waits for all of them to finish if asked to.
     */
    public final void f(Collection<? extends Operation> operations, boolean waitUntilFinished) {
        synchronized (this.operations) {
            for (final Operation operation : operations) {
                if (operation.queue != null || operation.n() || operation.m()) {
                    throw new IllegalStateException("The operation is already in a queue, executing or finished.");
                }
                operation.queue = this;
                this.operations.add(operation);
            }
        }
        schedule();
        if (waitUntilFinished) {
            for (final Operation operation : operations) {
                operation.u();
            }
        }
    }

    public final void addOperations(Collection<? extends Operation> operations) {
        f(operations, false);
    }

    // Queue state

    /**
     * Cancels every operation in the queue.
     */
    public final void g() {
        for (final Operation operation : l()) {
            operation.d();
        }
    }

    public final void cancelAllOperations() {
        g();
    }

    public final String k() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * The operations that have not finished yet, in the order they were added.
     */
    public final List<Operation> l() {
        synchronized (this.operations) {
            return new ArrayList<>(this.operations);
        }
    }

    public final boolean m() {
        synchronized (this.operations) {
            return this.suspended;
        }
    }

    public final void q(boolean suspended) {
        synchronized (this.operations) {
            this.suspended = suspended;
        }
        if (!suspended) {
            schedule();
        }
    }

    /**
     * Blocks the calling thread until the queue has no operations left.
     */
    public final void s() {
        synchronized (this.operations) {
            while (!this.operations.isEmpty()) {
                try {
                    this.operations.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // Scheduling

    /**
     * Starts the ready operations while the limit allows.
     */
    final void schedule() {
        final List<Operation> toStart = new ArrayList<>();
        synchronized (this.operations) {
            if (this.suspended) {
                return;
            }
            // The main looper already runs one message at a time, so the main queue needs no limit
            // of its own.
            int free = this.main ? Integer.MAX_VALUE : this.maxConcurrentOperationCount - this.started.size();
            while (free > 0) {
                Operation next = null;
                for (final Operation operation : this.operations) {
                    if (this.started.contains(operation) || !operation.isReady()) {
                        continue;
                    }
                    if (next == null || operation.priority().ordinal() > next.priority().ordinal()) {
                        next = operation;
                    }
                }
                if (next == null) {
                    break;
                }
                this.started.add(next);
                toStart.add(next);
                free--;
            }
        }
        for (final Operation operation : toStart) {
            run(operation::t);
        }
    }

    final void operationFinished(Operation operation) {
        synchronized (this.operations) {
            this.operations.remove(operation);
            this.started.remove(operation);
            this.operations.notifyAll();
        }
        schedule();
    }

    private void run(Runnable runnable) {
        if (this.main) {
            synchronized (this) {
                if (this.handler == null) {
                    this.handler = new Handler(Looper.getMainLooper());
                }
            }
            this.handler.post(runnable);
        } else {
            THREADS.execute(runnable);
        }
    }
}
