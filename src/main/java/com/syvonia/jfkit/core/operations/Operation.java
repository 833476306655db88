package com.syvonia.jfkit.core.operations;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of work with a state (ready, executing, finished), a cancelled flag, dependencies, a
 * priority and a completion block. An operation becomes ready once all its dependencies have
 * finished; a cancelled operation is ready at once, and when started it finishes without running
 * its work. Synchronous operations finish when p() returns; asynchronous ones stay executing until
 * they are finished explicitly.
 */
public abstract class Operation {
    public enum QueuePriority {
        VERY_LOW, LOW, NORMAL, HIGH, VERY_HIGH
    }

    public interface Observer {
        void onOperationUpdate(Operation operation);

        void onFinished();
    }

    private static final int READY = 0;
    private static final int EXECUTING = 1;
    private static final int FINISHED = 2;

    final Object lock = new Object();
    private int state = READY;
    private boolean cancelled;
    private final List<Operation> dependencies = new ArrayList<>();
    private final List<Operation> dependents = new ArrayList<>();
    private Blocks.Block completionBlock;
    private QueuePriority priority = QueuePriority.NORMAL;
    private Observers<Observer> observers;
    OperationQueue queue;

    /**
     * The work of the operation.
     */
    public abstract void p();

    boolean isAsynchronous() {
        return false;
    }

    // Dependencies

    /**
     * Makes this operation wait for the given one.
     */
    public final void b(Operation operation) {
        if (operation == null || operation == this) {
            return;
        }
        synchronized (this.lock) {
            if (!this.dependencies.contains(operation)) {
                this.dependencies.add(operation);
            }
        }
        synchronized (operation.lock) {
            if (!operation.dependents.contains(this)) {
                operation.dependents.add(this);
            }
        }
    }

    public final void addDependency(Operation operation) {
        b(operation);
    }

    public final void a(List<? extends Operation> operations) {
        for (final Operation operation : operations) {
            b(operation);
        }
    }

    /**
     * Makes each operation of the list depend on the one before it, and returns the list.
     */
    public static <T extends Operation> List<T> e(List<T> operations) {
        for (int i = 1; i < operations.size(); i++) {
            operations.get(i).b(operations.get(i - 1));
        }
        return operations;
    }

    public static <T extends Operation> List<T> chainOperations(List<T> operations) {
        return e(operations);
    }

    // Properties

    public final void r(Blocks.Block block) {
        synchronized (this.lock) {
            this.completionBlock = block;
        }
    }

    public final void s(QueuePriority priority) {
        synchronized (this.lock) {
            this.priority = priority == null ? QueuePriority.NORMAL : priority;
        }
    }

    final QueuePriority priority() {
        synchronized (this.lock) {
            return this.priority;
        }
    }

    public final Observers<Observer> getObservers() {
        synchronized (this.lock) {
            if (this.observers == null) {
                this.observers = new Observers<>();
            }
            return this.observers;
        }
    }

    // State

    /**
     * True when not started yet, and every dependency has finished or this is cancelled.
     */
    final boolean isReady() {
        final List<Operation> dependencies;
        synchronized (this.lock) {
            if (this.state != READY) {
                return false;
            }
            if (this.cancelled) {
                return true;
            }
            dependencies = new ArrayList<>(this.dependencies);
        }
        for (final Operation dependency : dependencies) {
            if (!dependency.n()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels the operation. Its work is skipped if not started yet; an operation already executing
     * is only marked, and may check l().
     */
    public void d() {
        synchronized (this.lock) {
            if (this.cancelled || this.state == FINISHED) {
                return;
            }
            this.cancelled = true;
        }
        notifyUpdate();
        final OperationQueue queue = this.queue;
        if (queue != null) {
            queue.schedule();
        }
    }

    /**
     * Whether the operation was cancelled.
     */
    public final boolean l() {
        synchronized (this.lock) {
            return this.cancelled;
        }
    }

    /**
     * Whether the operation is executing.
     */
    public final boolean m() {
        synchronized (this.lock) {
            return this.state == EXECUTING;
        }
    }

    /**
     * Whether the operation has finished.
     */
    public final boolean n() {
        synchronized (this.lock) {
            return this.state == FINISHED;
        }
    }

    public final boolean isFinished() {
        return n();
    }

    /**
     * Starts the operation on the calling thread. A cancelled operation finishes at once.
     */
    public final void t() {
        synchronized (this.lock) {
            if (this.state != READY) {
                return;
            }
            this.state = EXECUTING;
        }
        notifyUpdate();
        if (l()) {
            markFinished();
            return;
        }
        try {
            p();
        } finally {
            if (!isAsynchronous()) {
                markFinished();
            }
        }
    }

    /**
     * Blocks the calling thread until the operation has finished.
     */
    public final void u() {
        synchronized (this.lock) {
            while (this.state != FINISHED) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Moves the operation to finished once, runs its completion block and tells its queue and the
     * operations waiting for it.
     */
    final void markFinished() {
        final Blocks.Block completion;
        final List<Operation> dependents;
        synchronized (this.lock) {
            if (this.state == FINISHED) {
                return;
            }
            this.state = FINISHED;
            completion = this.completionBlock;
            this.completionBlock = null;
            dependents = new ArrayList<>(this.dependents);
            this.lock.notifyAll();
        }
        notifyUpdate();
        if (this.observers != null) {
            this.observers.e(Observer::onFinished, false);
        }
        if (completion != null) {
            completion.b();
        }
        final OperationQueue queue = this.queue;
        if (queue != null) {
            queue.operationFinished(this);
        }
        for (final Operation dependent : dependents) {
            final OperationQueue dependentQueue = dependent.queue;
            if (dependentQueue != null && dependentQueue != queue) {
                dependentQueue.schedule();
            }
        }
    }

    private void notifyUpdate() {
        final Observers<Observer> observers;
        synchronized (this.lock) {
            observers = this.observers;
        }
        if (observers != null) {
            observers.e(observer -> observer.onOperationUpdate(this), false);
        }
    }
}
