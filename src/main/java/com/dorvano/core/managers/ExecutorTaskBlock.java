/*
 * Runs an Executor task and routes its outcome to a SimpleCompletion through
 * SimpleCompletionHandler. Index 0 pairs success stage 0 with failure stage 1. Any other index
 * pairs success stage 9 with the same failure stage 1, which forwards the error unchanged.
 */
package com.dorvano.core.managers;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class ExecutorTaskBlock implements Blocks.Block {

    // Selects which operation this block performs.
    public final int index;
    public final Executor executor;
    public final Blocks.SimpleCompletion completion;

    public ExecutorTaskBlock(Executor executor, Blocks.SimpleCompletion completion, int index) {
        this.index = index;
        this.executor = executor;
        this.completion = completion;
    }

    @Override
    public final void b() {

        // Stage 0 runs ServerConnectionManager.runAsyncOperation on the result. Stage 9 clears the
        // expert's current channel and then finishes completion with b(false).
        switch (index) {
            case 0:
                Blocks.SimpleCompletion completion22 = completion;

                SimpleCompletionHandler onSuccessA = new SimpleCompletionHandler(completion22, 0);
                SimpleCompletionHandler onFailureA = new SimpleCompletionHandler(completion22, 1);
                executor.b(
                        onSuccessA,
                        onFailureA
                );
                break;
            default:

                Blocks.SimpleCompletion completion2 = completion;

                SimpleCompletionHandler onSuccessB = new SimpleCompletionHandler(completion2, 9);
                SimpleCompletionHandler onFailureB = new SimpleCompletionHandler(completion2, 1);
                executor.b(
                        onSuccessB,
                        onFailureB
                );
        }
    }
}
