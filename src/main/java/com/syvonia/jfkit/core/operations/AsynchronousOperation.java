package com.syvonia.jfkit.core.operations;

/**
 * An operation that stays executing after it is started, until f() finishes it.
 */
public class AsynchronousOperation extends Operation {
    @Override
    boolean isAsynchronous() {
        return true;
    }

    @Override
    public void p() {
    }

    /**
     * Finishes the operation.
     */
    public void f() {
        markFinished();
    }

    public final void finish() {
        f();
    }
}
