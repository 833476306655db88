/*
 * Finishes work tied to a Hook and then reports through a SimpleCompletion, with the behavior
 * picked by mode. Mode 0 casts the hook's a() result to Throwable and calls completion.d with it,
 * or completion.b(false) when it is null. Every other mode casts the hook's value to
 * AsynchronousBlockOperation, passes it to AsynchronousBlockOperation.w, and then calls b(false).
 */
package com.dorvano.core.managers;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

public final class CompletionBlock implements Blocks.Block {

    public final Hook hook;
    public final Blocks.SimpleCompletion completion;

    public final int mode;

    public CompletionBlock(Hook hook, Blocks.SimpleCompletion completion, int mode) {
        super();
        this.mode = mode;

        this.hook = hook;
        this.completion = completion;
    }

    @Override
    public final void b() {
        switch (mode) {
            case 0: {
                this.completeWithHookError();
                return;
            }
            case 1: {
                this.finishAndCompleteForMode1();
                return;
            }
            default: {
                this.finishAndCompleteForOtherModes();
                return;
            }
        }
    }

    private void completeWithHookError() {
        final Throwable error = (Throwable) this.hook.a();
        final Blocks.SimpleCompletion completion = this.completion;
        // A null value from the hook leads to b(false). Any non-null value must be a Throwable, or
        // the cast fails before the completion is called.
        if (error == null) {
            completion.b(false);
        }
        else {
            completion.d(error, false);
        }
    }

    private void finishAndCompleteForMode1() {
        final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) this.hook.a();
        AsynchronousBlockOperation.w(operation);

        this.completion.b(false);
    }

    /**
     * Same steps as mode 1, reached by any mode other than 0 and 1.
     */
    private void finishAndCompleteForOtherModes() {
        final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) this.hook.a();
        AsynchronousBlockOperation.w(operation);

        this.completion.b(false);
    }
}
