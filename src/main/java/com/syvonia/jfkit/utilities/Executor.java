package com.syvonia.jfkit.utilities;

import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;

import java.lang.ref.WeakReference;

/**
 * Runs blocks against an owner, one after another on a background queue of its own. The owner is
 * held weakly: once it is gone, each block's failure block gets an "Owner finalized." error
 * instead.
 */
public class Executor<T> {
    public interface ExecutorBlock<T> {
        void a_4(T owner);
    }

    private final WeakReference<T> ownerRef;
    private final OperationQueue queue;

    public Executor(T owner) {
        this.ownerRef = new WeakReference<>(owner);
        this.queue = OperationQueue.newSerialQueue(owner == null ? "Executor" : owner.getClass().getSimpleName() + ".executor");
    }

    /**
     * Queues the block and returns at once.
     */
    public final void b(ExecutorBlock<? super T> block, Blocks.FailureBlock failure) {
        this.queue.e(() -> {
            final T owner = this.ownerRef.get();
            if (owner != null) {
                block.a_4(owner);
            } else if (failure != null) {
                failure.i(new Error(2, "Executor", "Owner finalized.", null));
            }
        });
    }

    public final void execute(ExecutorBlock<? super T> block, Blocks.FailureBlock failure) {
        b(block, failure);
    }

    public final void submit(ExecutorBlock<? super T> block, Blocks.FailureBlock failure) {
        b(block, failure);
    }

    public final void then(ExecutorBlock<? super T> block, Blocks.FailureBlock failure) {
        b(block, failure);
    }

    /**
     * Queues the block; it is dropped if the owner is gone by then.
     */
    public final void a(ExecutorBlock<? super T> block) {
        b(block, null);
    }
}
