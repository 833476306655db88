/*
 * Coordinates three hooks and an Executor for a session check, with mode choosing between two
 * steps. Mode 0 reads the source hook. If it holds a value, the target hook's b gets Boolean.FALSE
 * and the flag hook's value goes to AsynchronousBlockOperation.w. Otherwise a ConnectTask and a
 * BlockDispatcher go to the executor. Any other mode either resets the target and submits a
 * BlockDispatcher with a ResultHandlerBlock, or runs a mode 3 HookCompletionBlock on the source
 * hook at once.
 */
package com.dorvano.core.managers;

import app.dispatch.ConnectTask;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;

public final class SessionCheckBlock implements Blocks.Block {

    public final Hook sourceHook;
    public final Hook targetHook;
    public final Hook flagHook;

    public final Executor executor;
    public final LogTagSupplier logger;

    public final int mode;

    public SessionCheckBlock(Hook sourceHook, Hook targetHook, Hook flagHook, Executor executor, LogTagSupplier logger, int mode) {
        super();
        this.mode = mode;

        this.sourceHook = sourceHook;
        this.targetHook = targetHook;
        this.flagHook = flagHook;

        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public final void b() {
        switch (mode) {
            case 0: {
                this.checkSource();
                return;
            }
            default: {
                this.refreshTarget();
                return;
            }
        }
    }

    private void checkSource() {
        final Hook source = this.sourceHook;
        final Object kickedData = source.a();

        final Hook flag = this.flagHook;
        // Any non-null value takes this branch, whatever its type.
        if (kickedData != null) {
            this.targetHook.b(Boolean.FALSE);

            final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) flag.a();
            AsynchronousBlockOperation.w(operation);
        }
        else {
            // The task and its success handler both receive the same source and flag hooks as this
            // block.
            final ConnectTask task = new ConnectTask(17, this.logger, source, flag);
            final BlockDispatcher success = new BlockDispatcher(source, 18, flag);
            this.executor.b(task, success);
        }
    }

    private void refreshTarget() {
        final Hook source = this.sourceHook;
        // Built before the branch because both paths use it: one hands it to the BlockDispatcher,
        // and the other runs it directly.
        final HookCompletionBlock hookCompletion = new HookCompletionBlock(source, 3);

        final Hook target = this.targetHook;
        // A missing flag counts as true.
        if (target.a() == null || !Boolean.FALSE.equals(this.flagHook.a())) {
            // Example: a null target takes this branch whatever the flag holds. A set target with
            // flag FALSE skips it. A set target with flag TRUE or null takes it.
            target.b(null);

            final BlockDispatcher getMessage = new BlockDispatcher(this.logger, 20, hookCompletion);
            final ResultHandlerBlock execute = new ResultHandlerBlock(3, source);
            this.executor.b(getMessage, execute);
        }
        else {
            // Runs the mode 3 completion directly on this thread instead of through the executor.
            hookCompletion.b();
        }
    }
}
