package com.syvonia.jfkit.data;

import com.syvonia.jfkit.core.operations.OperationQueue;

/**
 * Callback block types and the completion objects that carry them. A completion reports either a
 * result or an error. When asked to run asynchronously, the blocks are posted to the main queue
 * instead of running on the calling thread.
 */
public final class Blocks {
    private Blocks() {}

    public interface Block {
        void b();

        default void execute() {
            b();
        }

        default void run() {
            b();
        }
    }

    public interface BlockWithArray<T> {
        void g(T[] objects);
    }

    public interface BlockWithBoolean {
        void e(boolean value);
    }

    /**
     * A block that takes one object; success blocks and object blocks share it.
     */
    public interface ObjectBlock<T> {
        void a_4(T object);

        default void execute(T object) {
            a_4(object);
        }
    }

    public interface BlockWithObject<T> extends ObjectBlock<T> {
    }

    public interface BlockWithOptionalObject<T> {
        void a_4(T object);
    }

    /**
     * Marks a handler of an optional argument array; the handler itself decides how it is called.
     */
    public interface BlockWithOptionalArray<T> {
    }

    public interface BlockWithError {
        void i(Throwable error);

        default void execute(Throwable error) {
            i(error);
        }
    }

    public interface FailureBlock extends BlockWithError {
    }

    public interface SuccessBlock<T> extends ObjectBlock<T> {
    }

    public interface CompletionBlock<T> {
        void c(boolean succeeded, T result, Throwable error);
    }

    public interface SimpleCompletionBlock {
        void h(Throwable error, boolean succeeded);

        default void finish(Throwable error, boolean succeeded) {
            h(error, succeeded);
        }
    }

    /**
     * Runs the block if there is one.
     */
    public static void a(Block block) {
        if (block != null) {
            block.b();
        }
    }

    /**
     * A failure block that runs the given block whatever the error, or null without a block.
     */
    public static FailureBlock b(Block block) {
        return block == null ? null : error -> block.b();
    }

    static void dispatch(Runnable runnable, boolean async) {
        if (async) {
            OperationQueue.j().e(runnable::run);
        } else {
            runnable.run();
        }
    }

    static void dispatch(Runnable runnable, OperationQueue queue) {
        if (queue == null) {
            runnable.run();
        } else {
            queue.e(runnable::run);
        }
    }

    /**
     * A completion that hands on a result of type T or an error.
     */
    public static class Completion<T> {
        private final SuccessBlock<T> success;
        private final FailureBlock failure;
        private final Block always;
        private final CompletionBlock<T> completion;

        public Completion(SuccessBlock<T> success, FailureBlock failure) {
            this(success, failure, null);
        }

        public Completion(SuccessBlock<T> success, FailureBlock failure, Block always) {
            this.success = success;
            this.failure = failure;
            this.always = always;
            this.completion = null;
        }

        public Completion(CompletionBlock<T> completion) {
            this.success = null;
            this.failure = null;
            this.always = null;
            this.completion = completion;
        }

        private void succeed(T result) {
            if (this.success != null) {
                this.success.a_4(result);
            }
            if (this.completion != null) {
                this.completion.c(true, result, null);
            }
            if (this.always != null) {
                this.always.b();
            }
        }

        private void fail(Throwable error) {
            if (this.failure != null) {
                this.failure.i(error);
            }
            if (this.completion != null) {
                this.completion.c(false, null, error);
            }
            if (this.always != null) {
                this.always.b();
            }
        }

        /**
         * Reports the error on the given queue.
         */
        public final void a(Throwable error, OperationQueue queue) {
            dispatch(() -> fail(error), queue);
        }

        /**
         * Reports the error, posted to the main queue when async is true.
         */
        public final void b(Throwable error, boolean async) {
            dispatch(() -> fail(error), async);
        }

        /**
         * Reports the result on the calling thread.
         */
        public final void c(T result) {
            succeed(result);
        }

        public final void executeWithResult(T result) {
            c(result);
        }

        public final void executeWithError(Throwable error) {
            b(error, false);
        }

        public final void executeWithError(Throwable error, boolean async) {
            b(error, async);
        }

        public final void executeFailure(Throwable error, boolean async) {
            b(error, async);
        }
    }

    /**
     * A completion without a result: success or an error. The optional final block runs after
     * either.
     */
    public static class SimpleCompletion {
        private final Block success;
        private final FailureBlock failure;
        private final Block always;
        private final SimpleCompletionBlock completion;

        public SimpleCompletion(Block success, FailureBlock failure) {
            this(success, failure, null);
        }

        public SimpleCompletion(Block success, FailureBlock failure, Block always) {
            this.success = success;
            this.failure = failure;
            this.always = always;
            this.completion = null;
        }

        public SimpleCompletion(SimpleCompletionBlock completion) {
            this.success = null;
            this.failure = null;
            this.always = null;
            this.completion = completion;
        }

        private void succeed() {
            if (this.success != null) {
                this.success.b();
            }
            if (this.completion != null) {
                this.completion.h(null, true);
            }
            if (this.always != null) {
                this.always.b();
            }
        }

        private void fail(Throwable error) {
            if (this.failure != null) {
                this.failure.i(error);
            }
            if (this.completion != null) {
                this.completion.h(error, false);
            }
            if (this.always != null) {
                this.always.b();
            }
        }

        /**
         * Reports success on the given queue.
         */
        public final void a(OperationQueue queue) {
            dispatch(this::succeed, queue);
        }

        /**
         * Reports success, posted to the main queue when async is true.
         */
        public final void b(boolean async) {
            dispatch(this::succeed, async);
        }

        /**
         * Reports the error on the given queue.
         */
        public final void c(Throwable error, OperationQueue queue) {
            dispatch(() -> fail(error), queue);
        }

        /**
         * Reports the error, posted to the main queue when async is true.
         */
        public final void d(Throwable error, boolean async) {
            dispatch(() -> fail(error), async);
        }

        public final void execute() {
            b(false);
        }

        public final void succeed(boolean async) {
            b(async);
        }

        public final void executeWithError(Throwable error) {
            d(error, false);
        }

        public final void executeWithError(Throwable error, boolean async) {
            d(error, async);
        }

        public final void fail(Throwable error, boolean async) {
            d(error, async);
        }
    }
}
