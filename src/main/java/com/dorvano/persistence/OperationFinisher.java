/*
 * Reports the end of one asynchronous step. A false result clears the completed flag, and in every
 * case the operation held by the hook is passed to AsynchronousBlockOperation.w. Both modes take
 * the same steps.
 */
package com.dorvano.persistence;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OperationFinisher implements Blocks.BlockWithBoolean
{
    public final int mode;
    public final AtomicBoolean completed;
    public final Hook operationHook;

    public OperationFinisher(AtomicBoolean completed, Hook operationHook, int mode) {
        this.mode = mode;
        this.completed = completed;
        this.operationHook = operationHook;
    }

    @Override
    public final void e(boolean b) {
        switch (mode) {
            case 0:
                // compareAndSet only turns true into false, so once any step fails the flag stays
                // false; nothing here sets it back to true.
                if (!b) {
                    completed.compareAndSet(true, false);
                }

                AsynchronousBlockOperation operation1 = (AsynchronousBlockOperation) operationHook.a();
                AsynchronousBlockOperation.w(operation1);
                break;
            default:
                if (!b) {
                    completed.compareAndSet(true, false);
                }
                AsynchronousBlockOperation operation2 = (AsynchronousBlockOperation) operationHook.a();
                AsynchronousBlockOperation.w(operation2);
        }
    }

}
