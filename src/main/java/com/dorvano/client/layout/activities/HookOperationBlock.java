/*
 * Blocks.Block that reads an AsynchronousBlockOperation from the hook through a() and calls f() on
 * it when the hook yields one. Both kind branches run the same steps, so kind does not change
 * behaviour, and a null from the hook makes the call do nothing.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

public final class HookOperationBlock implements Blocks.Block {
    public final int kind;
    public final Hook hook;
    @Override public final void b() {
        switch (kind) {
            case 0:
                {
                    // The hook is read each time b runs, so the operation used is the one present
                    // at run time, not at construction.
                    AsynchronousBlockOperation asynchronousBlockOperation = (AsynchronousBlockOperation) hook.a();
                    if (asynchronousBlockOperation != null) {
                        asynchronousBlockOperation.f();
                        return;
                    }
                    return;
                }
            default:
                {
                    AsynchronousBlockOperation asynchronousBlockOperation = (AsynchronousBlockOperation) hook.a();
                    if (asynchronousBlockOperation != null) {
                        asynchronousBlockOperation.f();
                        return;
                    }
                    return;
                }
        }
    }

    public HookOperationBlock(final Hook hook, final int kind) {
        this.kind = kind;
        this.hook = hook;
    }
}
