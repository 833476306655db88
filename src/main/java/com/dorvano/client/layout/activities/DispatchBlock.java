/*
 * Wraps one stored payload as a no-argument Blocks.Block. b() casts the payload according to kind
 * and runs it: kinds 0 to 5 run a Runnable, OperationRunnable or DelayedRunnable, and any other
 * kind treats the payload as a SimpleCompletion and calls its b with false.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.customer.DelayedRunnable;
import com.dorvano.core.deeplinks.OperationRunnable;
import com.syvonia.jfkit.data.Blocks;

public final class DispatchBlock implements Blocks.Block {

    public final int kind;
    public final Object payload;

    public DispatchBlock(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void b() {
        switch (kind) {
            case 0: {
                Runnable runnable = (Runnable) payload;
                // Kind 0 alone accepts a null payload and then does nothing; every other kind
                // requires one.
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
            case 1: {
                // Kinds 1, 2 and 3 behave identically, as do kinds 4 and 5.
                OperationRunnable runnable = (OperationRunnable) payload;
                runnable.run();
                return;
            }
            case 2: {
                OperationRunnable runnable = (OperationRunnable) payload;
                runnable.run();
                return;
            }
            case 3: {
                OperationRunnable runnable = (OperationRunnable) payload;
                runnable.run();
                return;
            }
            case 4: {
                DelayedRunnable runnable = (DelayedRunnable) payload;
                runnable.run();
                return;
            }
            case 5: {
                DelayedRunnable runnable = (DelayedRunnable) payload;
                runnable.run();
                return;
            }
            default: {
                // Any kind above 5 is read as a completion and gets false.
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) payload;
                completion.b(false);
                return;
            }
        }
    }
}
