/*
 * Handles a failure for an asynchronous operation reached through a hook. Both switch branches do
 * the same thing: they take the operation from the hook, pass it to
 * `AsynchronousBlockOperation.w`, and then give the error to the completion with false.
 */
package com.dorvano.core.managers;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

public final class OperationFailureHandler implements Blocks.FailureBlock {

    /**
     * Chooses the switch branch. Both branches currently behave the same, so any value gives the
     * same result.
     */
    public final int mode;
    public final Hook hook;
    public final Blocks.SimpleCompletion completion;

    public OperationFailureHandler(final Hook hook, final Blocks.SimpleCompletion completion, final int mode) {
        this.mode = mode;
        this.hook = hook;
        this.completion = completion;
    }

    @Override
    public final void i(final Throwable error) {
        switch (this.mode) {
            case 0: {
                // The operation is read from the hook when the failure happens, not when this
                // handler is built, so the hook must already be linked by then.
                final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) this.hook.a();
                AsynchronousBlockOperation.w(operation);
                this.completion.d(error, false);
                return;
            }
            default: {
                final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) this.hook.a();
                AsynchronousBlockOperation.w(operation);
                this.completion.d(error, false);
                return;
            }
        }
    }
}
