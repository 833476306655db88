/*
 * Runs one of three actions chosen by kind, which is fixed by the constructor used; b() performs
 * it. Kind 0 sends a socket command through a weakly held emitter and then completes or fails the
 * hooked operation. Kind 1 hands its stored event, hook, arguments and completion to
 * StateMachine.a, and kind 2 goes through the machine's delegate. The five value fields are shared
 * slots whose meaning depends on kind.
 */
package com.dorvano.network.socket;

import com.syvonia.jfkit.core.StateMachine;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Hook;

import java.lang.ref.WeakReference;

import errors.ErrorCode;
import errors.ErrorFactory;

public final class BlockAction implements Blocks.Block {

    /**
     * Set only by the constructors: 0 for a socket command, 1 for a machine event, 2 for a
     * delegate call.
     */
    public final int kind;

    public final Object target;
    public final Object hook;
    public final int index;
    public final Object payload;
    public final Object completion;

    /**
     * Kind 2 hands the flag and a callback built from the machine, flag and completion to the
     * delegate.
     */
    public BlockAction(StateMachine machine, StateMachine.Delegate delegate, int flag, Object message, Blocks.SimpleCompletionBlock callback) {
        kind = 2;
        this.target = machine;
        this.hook = delegate;
        this.index = flag;
        this.payload = message;
        this.completion = callback;
    }

    public BlockAction(StateMachine target, int event, Object hook, Object arguments, Blocks.SimpleCompletionBlock callback) {
        kind = 1;
        this.target = target;
        this.index = event;
        this.hook = hook;
        this.payload = arguments;
        this.completion = callback;
    }

    /**
     * For kind 0, target holds the emitter weakly, payload supplies the data, index selects it,
     * and completion holds the command.
     */
    public BlockAction(WeakReference weakClient, Hook hook, ResponseSource data, int index, SocketCommand command) {
        kind = 0;
        this.target = weakClient;
        this.hook = hook;
        this.payload = data;
        this.index = index;
        this.completion = command;
    }

    @Override
    public final void b() {
        Error e;

        switch (kind) {
            case 0:
                WeakReference<SocketEmitter> weakEmitter = (WeakReference<SocketEmitter>) this.target;
                Hook storedOperation = (Hook) this.hook;
                ResponseSource data = (ResponseSource) this.payload;
                int index = this.index;
                SocketCommand command = (SocketCommand) this.completion;

                // If the emitter was collected, the operation fails with INSTANCE_FINALIZED; if
                // the emitter has no controller, it fails with SOCKET_MISSING. Nothing is emitted
                // in either case.
                SocketEmitter handler = weakEmitter.get();
                if (handler == null) {
                    e = ErrorFactory.create(ErrorCode.INSTANCE_FINALIZED, null, null);
                    SocketEmitter.failOperation((TimeoutOperation) storedOperation.a(), e);

                } else {
                    AbstractSocketController client = handler.getClient();
                    if (client == null) {
                        e = ErrorFactory.create(ErrorCode.SOCKET_MISSING, null, null);
                        SocketEmitter.failOperation((TimeoutOperation) storedOperation.a(), e);

                    } else {
                        Object responseData;

                        try {
                            // A failed fetch fails the operation and returns before anything is
                            // sent.
                            responseData = data.fetch(index);
                        } catch (Error error) {
                            SocketEmitter.failOperation((TimeoutOperation) storedOperation.a(), error);
                            return;
                        }

                        client.emit(responseData, command.getWireName());

                        /*
                         * Request without response.
                         */

                        if (!command.getHasResponses()) {
                            // Completed at once with no result, since no reply will come; commands
                            // that expect responses stay open for a later response.
                            SocketEmitter.completeOperation((TimeoutOperation) storedOperation.a(), null);
                        }
                    }
                }
                break;

            case 1:
                StateMachine machine = (StateMachine) this.target;
                Object hook = this.hook;
                Blocks.SimpleCompletionBlock completion = (Blocks.SimpleCompletionBlock) this.completion;
                StateMachine.a(machine, this.index, hook, this.payload, completion);
                break;

            // Reached only by kind 2, the only other kind any constructor sets.
            default:
                StateMachine machine2 = (StateMachine) this.target;
                StateMachine.Delegate delegate = (StateMachine.Delegate) this.hook;
                Blocks.SimpleCompletionBlock callback = (Blocks.SimpleCompletionBlock) this.completion;
                // The delegate's handler settles the machine's transition, which then reports to
                // the completion, as in StateMachine.a.
                delegate.f(this.index, (error, succeeded) -> machine2.settle(this.index, error, succeeded, callback));
                break;
        }
    }
}
