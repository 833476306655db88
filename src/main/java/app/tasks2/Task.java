/*
 * Holds the outcome of an asynchronous operation, completed once with a result, an error or
 * cancellation, all under lock. Each completing method checks completed, records the outcome,
 * wakes threads waiting on lock, and runs the registered continuations, after which the list is
 * dropped. Tasks already completed with true and false are built at class load, and
 * callInBackground hands a Callable to an executor.
 */
package app.tasks2;

import bolts.ExecutorException;

import completion.CompletionSource;

import executors.Dispatcher;
import executors.ThreadState;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import runnables.CallableRunner;

public final class Task {
    public static final ThreadState LOCAL_STATE;
    public static final Task TRUE_TASK;
    public static final Task FALSE_TASK;
    public boolean completed;
    public boolean cancelled;
    public Object result;
    public Exception error;
    public final Object lock = new Object();
    public ArrayList continuations = new ArrayList();

    /**
     * Wraps the callable in a CallableRunner; a failure to submit is stored as an
     * ExecutorException on the source instead of being thrown, and the task is read from the
     * source's value field.
     */
    public static Task callInBackground(Callable callable, Executor executor) {
        final CompletionSource tcs = new CompletionSource(27);

        try {
           executor.execute(new CallableRunner(tcs, 3, callable));
        } catch (Exception exception) {
           tcs.setError(new ExecutorException(exception));
        }


        return (Task) tcs.value;
    }

    /**
     * Returns a new task already completed with the given error; its continuation list is empty,
     * so runContinuations only clears it.
     */
    public static Task setError(Exception error) {
        Task task = new Task();
        synchronized (task.lock) {
            if (task.completed) {
                throw new IllegalStateException("Cannot set the error on a completed task.");
            }
            task.completed = true;
            task.error = error;
            task.lock.notifyAll();
            task.runContinuations();
            return task;
        }
    }

    public final Exception getError() {
        synchronized (this.lock) {
            return this.error;
        }
    }

    /**
     * Taking lock again inside getError is allowed because intrinsic locks are reentrant.
     */
    public final boolean isFaulted() {
        synchronized(lock) {
            return getError() != null;
        }
    }


    /**
     * Runs each continuation in order while holding lock; checked exceptions are wrapped in
     * RuntimeException, and the first failure stops the remaining continuations.
     */
    public final void runContinuations() {
        synchronized(lock) {
            ArrayList continuations = this.continuations;
            int size = continuations.size();

            for (int index = 0; index < size; index++) {
                Continuation continuation = (Continuation) continuations.get(index);

                try {
                    continuation.run(this);
                } catch (RuntimeException runtimeException) {
                    throw runtimeException;
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
            }

            // Clearing the list means a completed task keeps no references to its continuations.
            this.continuations = null;
        }
    }

    /**
     * Returns false without any change if the task is already completed, so the first completion
     * wins.
     */
    public final boolean trySetCancelled() {
        synchronized(lock) {
            if (this.completed) {
                return false;
            } else {
                this.completed = true;
                this.cancelled = true;
                this.lock.notifyAll();
                this.runContinuations();
                return true;
            }
        }
    }

    /**
     * Same first-completion rule as trySetCancelled; a null result still counts as completion.
     */
    public final boolean trySetResult(Object result) {
        synchronized(lock) {
            if (this.completed) {
                return false;
            } else {
                this.completed = true;
                this.result = result;
                this.lock.notifyAll();
                this.runContinuations();
                return true;
            }
        }
    }


    // Creates a task already completed with the given result.
    public Task(Boolean result) {
        // Field initializers run before this body, so lock and continuations already exist when
        // the result is set.
        this.trySetResult(result);
    }

    // Creates a task that is already cancelled.
    public Task(int value) {
        this.trySetCancelled();
    }

    public Task() {
    }

    static {
        // Reading TaskExecutors.INSTANCE and ExecutorConfig.INSTANCE initializes those classes, so
        // LOCAL_STATE comes from the shared executors.
        TaskExecutors executors = TaskExecutors.INSTANCE;
        ExecutorService backgroundExecutor = executors.backgroundExecutor;
        LOCAL_STATE = executors.localState;
        Dispatcher dispatcher = ExecutorConfig.INSTANCE.cache;
        // A null argument matches only the Boolean constructor, since an int cannot be null, so
        // this task completes with a null result.
        Task nullTask = new Task(null);
        TRUE_TASK = new Task(true);
        FALSE_TASK = new Task(false);
        // The int constructor yields a cancelled task, and the 0 itself is ignored.
        Task cancelledTask = new Task(0);
    }

}
