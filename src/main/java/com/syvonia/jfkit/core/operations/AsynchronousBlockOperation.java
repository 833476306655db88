package com.syvonia.jfkit.core.operations;

import com.syvonia.jfkit.data.Blocks;

/**
 * An asynchronous operation whose work is a block. The block starts the work; whoever completes
 * it finishes the operation, usually through w(...).
 */
public class AsynchronousBlockOperation extends AsynchronousOperation {
    private volatile Blocks.Block block;

    public AsynchronousBlockOperation() {
        this(null);
    }

    public AsynchronousBlockOperation(Blocks.Block block) {
        this.block = block;
    }

    @Override
    public void p() {
        final Blocks.Block block = this.block;
        if (block != null) {
            block.b();
        }
    }

    /**
     * Sets the block that starts the work; it must be set before the operation starts.
     */
    public final void v(Blocks.Block block) {
        this.block = block;
    }

    public final void setCompletion(Blocks.Block block) {
        r(block);
    }

    /**
     * Finishes the operation if there is one.
     */
    public static void w(AsynchronousBlockOperation operation) {
        if (operation != null) {
            operation.f();
        }
    }

    public static void finishOperation(AsynchronousBlockOperation operation) {
        w(operation);
    }
}
