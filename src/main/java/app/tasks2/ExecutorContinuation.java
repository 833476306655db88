/*
 * Wraps a continuation so that, when run with a task, it is scheduled on an executor inside a
 * ContinuationRunnable together with a CompletionSource.
 */
package app.tasks2;

import app.packages.ContinuationRunnable;

import bolts.ExecutorException;

import completion.CompletionSource;

import java.util.concurrent.Executor;

public final class ExecutorContinuation implements Continuation {
    public final CompletionSource source;
    public final Continuation continuation;
    public final Executor executor;

    public ExecutorContinuation(CompletionSource source, Continuation continuation, Executor executor) {
        this.source = source;
        this.continuation = continuation;
        this.executor = executor;
    }

    @Override
    public final void run(Task task) {
        CompletionSource source = this.source;
        Continuation continuation = this.continuation;
        Executor executor = this.executor;

        try {
            executor.execute(new ContinuationRunnable(22, source, continuation, task));
        } catch (Exception exception) {
            source.setError(new ExecutorException(exception));
        }

    }
}
