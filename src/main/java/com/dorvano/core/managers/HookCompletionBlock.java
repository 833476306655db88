/*
 * Performs one of two hook actions chosen by mode. Modes 0, 1, 2 and 6 call b(null) on the hook.
 * Modes 3, 4 and 5, and every other value, cast the hook's a() result to
 * AsynchronousBlockOperation and pass it to AsynchronousBlockOperation.w. SessionCheckBlock builds
 * one with mode 3 around its source hook, so there it takes the operation path.
 */
package com.dorvano.core.managers;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

public final class HookCompletionBlock implements Blocks.Block {

    public final Hook hook;

    public final int mode;

    public HookCompletionBlock(Hook hook, int mode) {
        super();
        this.mode = mode;

        this.hook = hook;
    }

    @Override
    public final void b() {
        // Only two distinct behaviors sit behind these eight branches. Each mode has its own
        // helper, so editing one helper changes only that mode.
        switch (mode) {
            case 0: {
                this.clearHookForMode0();
                return;
            }
            case 1: {
                this.clearHookForMode1();
                return;
            }
            case 2: {
                this.clearHookForMode2();
                return;
            }
            case 3: {
                this.finishOperationForMode3();
                return;
            }
            case 4: {
                this.finishOperationForMode4();
                return;
            }
            case 5: {
                this.finishOperationForMode5();
                return;
            }
            case 6: {
                this.clearHookForMode6();
                return;
            }
            default: {
                this.finishOperationForOtherModes();
                return;
            }
        }
    }

    private void clearHookForMode0() {
        this.hook.b(null);
    }

    private void clearHookForMode1() {
        this.hook.b(null);
    }

    private void clearHookForMode2() {
        this.hook.b(null);
    }

    private void finishOperationForMode3() {
        // The cast throws ClassCastException if the hook holds anything other than an
        // AsynchronousBlockOperation. A null value passes the cast and reaches w as null.
        final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) this.hook.a();
        AsynchronousBlockOperation.w(operation);
    }

    private void finishOperationForMode4() {
        final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) this.hook.a();
        AsynchronousBlockOperation.w(operation);
    }

    private void finishOperationForMode5() {
        final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) this.hook.a();
        AsynchronousBlockOperation.w(operation);
    }

    private void clearHookForMode6() {
        this.hook.b(null);
    }

    /**
     * Reached by mode 7 and above and by any negative mode.
     */
    private void finishOperationForOtherModes() {
        final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) this.hook.a();
        AsynchronousBlockOperation.w(operation);
    }
}
