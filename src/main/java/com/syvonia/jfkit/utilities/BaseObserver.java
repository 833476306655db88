package com.syvonia.jfkit.utilities;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

/**
 * Base for listeners that forward events to a target they hold only weakly, so registering the
 * listener never keeps the target alive. Events for a collected target are dropped.
 */
public class BaseObserver<T> {
    public interface ExecutionBlock<T> {
        void a_4(T target);
    }

    public interface ExecutionBlockWithBooleanResult<T> {
        boolean a_5(T target);
    }

    private final WeakReference<T> targetRef;

    public BaseObserver(T target) {
        this.targetRef = new WeakReference<>(target);
    }

    /**
     * Runs the block with the target while it is alive, else the fallback block if there is one.
     */
    public final void v(ExecutionBlock<? super T> block, Blocks.Block fallback) {
        final T target = this.targetRef.get();
        if (target != null) {
            block.a_4(target);
        } else if (fallback != null) {
            fallback.b();
        }
    }

    /**
     * The block's answer for the target while it is alive, else the default value.
     */
    public final boolean w(ExecutionBlockWithBooleanResult<? super T> block, boolean defaultValue) {
        final T target = this.targetRef.get();
        return target != null ? block.a_5(target) : defaultValue;
    }
}
