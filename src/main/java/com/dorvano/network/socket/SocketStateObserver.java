/*
 * Machine delegate that passes each callback to BaseObserver.v as a task: the two state callbacks
 * become TransitionLogger tasks with kinds 0 and 1, and f wraps the flag and completion in a
 * CallbackTask. The constructor's object goes to the base observer.
 */
package com.dorvano.network.socket;

import com.syvonia.jfkit.core.StateMachine;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;

import app.callback2.CallbackTask;

public final class SocketStateObserver extends BaseObserver implements StateMachine.Delegate {

    public SocketStateObserver(Object object) {
        super(object);
    }

    @Override
    public final void q(StateMachine machine, int state) {
        v(new TransitionLogger(machine, state, 0), null);
    }

    @Override
    public final void b(StateMachine machine, int state) {
        v(new TransitionLogger(machine, state, 1), null);
    }

    @Override
    public final void f(int flag, Blocks.SimpleCompletionBlock callback) {
        v(new CallbackTask(flag, callback, 6), null);
    }
}
