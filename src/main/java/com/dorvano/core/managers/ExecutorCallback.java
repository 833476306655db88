/*
 * Continuation callbacks that run on a captured executor and choose their behaviour by mode;
 * instances create further instances sharing the same executor, so one flow chains several modes.
 * Success in mode 0 connects the customer manager to the server with a completion whose success
 * leads to mode 1 and whose failure leads to mode 2, while the default branch requests the current
 * expert with a mode 5 failure handler. Failures post either a MultiActionBlock (mode 2) or an
 * ActionBlock (every other mode) to the executor.
 */
package com.dorvano.core.managers;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class ExecutorCallback implements Executor.ExecutorBlock, Blocks.SuccessBlock,
        Blocks.FailureBlock {

    public final Executor executor;

    public final int mode;

    public ExecutorCallback(final Executor executor, final int mode) {
        super();
        this.mode = mode;
        this.executor = executor;
    }

    @Override
    public void a_4(final Object object) {
        switch (this.mode) {
            case 0: {
                final CustomerCoreManager manager = (CustomerCoreManager) object;
                final CustomerWrapper wrapper = manager.getCustomer();

                // Without a current customer wrapper nothing is started and no callback fires.
                if (wrapper != null) {
                    final Executor executor = this.executor;
                    final ExecutorCallback callback = new ExecutorCallback(executor, 1);
                    final ExecutorCallback fallback = new ExecutorCallback(executor, 2);
                    final Blocks.Completion<Object> adapter = new Blocks.Completion<>(callback, fallback);
                    // The switcher uses the manager's own executor, while the mode 1 and mode 2
                    // callbacks keep this instance's executor.
                    final Executor shared = manager.getExecutor();
                    final SwitchedBlock switcher = new SwitchedBlock(15, shared, wrapper, adapter);
                    final SpeechResponseBlock failure = new SpeechResponseBlock(1, adapter);
                    final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(switcher, failure);

                    manager.connectToServer(completion);
                }
                break;
            }
            case 1: {
                final Customer2 customer = (Customer2) object;

                // The fetched customer is wrapped and handed to executor.b with a null second
                // argument.
                final ResultHandlerBlock process = new ResultHandlerBlock(5, customer);

                this.executor.b(process, null);
                break;
            }
            case 3: {
                CustomerCoreManager.sendAttachment(this.executor, (CustomerCoreManager) object);
                break;
            }
            default: {
                final ExpertCoreManager core = (ExpertCoreManager) object;
                final Expert expert = core.getCurrentExpert();

                // A null current expert skips the request; the completion's success block is null,
                // so only failures are routed back here.
                if (expert != null) {
                    final Blocks.FailureBlock fallback = new ExecutorCallback(this.executor, 5);
                    final Blocks.Completion<?> completion = new Blocks.Completion<>(null, fallback);

                    core.requestExpert(expert, completion);
                }
                break;
            }
        }
    }

    @Override
    public void i(final Throwable error) {
        switch (this.mode) {
            case 2: {
                final MultiActionBlock multi = new MultiActionBlock(25);

                this.executor.b(multi, null);
                break;
            }
            default: {
                final ActionBlock action = new ActionBlock(1);

                this.executor.b(action, null);
                break;
            }
        }
    }
}
