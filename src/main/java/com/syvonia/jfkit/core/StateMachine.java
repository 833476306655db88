package com.syvonia.jfkit.core;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;

/**
 * A machine that rests in a state and moves between states through transitions. Each transition
 * leaves one state (k), ends in another when it succeeds (j) and in a third when it fails (i). The
 * delegate hears when a transition starts and finishes, and performs it: it calls the handler it
 * is given once the work is done. Requested transitions run one after another, each starting once
 * the one before has settled. Transition 0 means none is running.
 */
public abstract class StateMachine {
    public interface Delegate {
        /**
         * The transition has finished; e() holds the state it ended in.
         */
        void b(StateMachine machine, int transition);

        /**
         * The transition has started.
         */
        void q(StateMachine machine, int transition);

        /**
         * Performs the transition, then calls the handler with the outcome.
         */
        void f(int transition, Blocks.SimpleCompletionBlock handler);
    }

    private static final int NO_TRANSITION = 0;
    private static final String ERROR_DOMAIN = "StateMachine";
    private static final int ERROR_INVALID_TRANSITION = 1;

    private final Delegate delegate;
    private final OperationQueue queue = OperationQueue.newSerialQueue(getClass().getSimpleName());
    private int state;
    private int transition = NO_TRANSITION;

    protected StateMachine(int state, Delegate delegate) {
        this.state = state;
        this.delegate = delegate;
    }

    // Descriptions and transition targets; subclasses override either these or the named forms.

    public String g(int state) {
        return getStateName(state);
    }

    public String h(int transition) {
        return getTransitionName(transition);
    }

    /**
     * The state a failed transition ends in.
     */
    public int i(int transition) {
        return getSettledState(transition);
    }

    /**
     * The state a successful transition ends in.
     */
    public int j(int transition) {
        return getOppositeState(transition);
    }

    /**
     * The state a transition starts from.
     */
    public int k(int transition) {
        return getStableState(transition);
    }

    public String l() {
        return getClass().getSimpleName();
    }

    public String getStateName(int state) {
        return null;
    }

    public String getTransitionName(int transition) {
        return null;
    }

    public int getStableState(int transition) {
        return Integer.MAX_VALUE;
    }

    public int getOppositeState(int transition) {
        return Integer.MAX_VALUE;
    }

    public int getSettledState(int transition) {
        return Integer.MAX_VALUE;
    }

    // State

    public final synchronized int e() {
        return this.state;
    }

    public final synchronized int f() {
        return this.transition;
    }

    /**
     * Queues the transition. Once the transitions before it have settled, it fails at once when
     * the machine is not in the state it leaves, else the delegate performs it.
     */
    public final void m(int transition, Object payload, Blocks.SimpleCompletionBlock completion) {
        final AsynchronousBlockOperation[] operation = new AsynchronousBlockOperation[1];
        operation[0] = new AsynchronousBlockOperation(() -> a(this, transition, null, payload, (error, succeeded) -> {
            try {
                if (completion != null) {
                    completion.h(error, succeeded);
                }
            } finally {
                AsynchronousBlockOperation.w(operation[0]);
            }
        }));
        this.queue.d(operation[0], false);
    }

    /**
     * Starts the transition now. It fails at once when another transition is running or the
     * machine is not in the state the transition leaves.
     */
    public static void a(StateMachine machine, int transition, Object hook, Object payload, Blocks.SimpleCompletionBlock completion) {
        final String failure;
        synchronized (machine) {
            if (machine.transition != NO_TRANSITION) {
                failure = "Another transition is running.";
            } else if (transition == NO_TRANSITION || transition == Integer.MAX_VALUE || machine.k(transition) != machine.state) {
                failure = "Invalid transition.";
            } else {
                failure = null;
                machine.transition = transition;
            }
        }
        if (failure != null) {
            if (completion != null) {
                completion.h(new Error(ERROR_INVALID_TRANSITION, ERROR_DOMAIN, failure + " [machine = '" + machine.l() + "'; transition = '" + machine.h(transition) + "']", null), false);
            }
            return;
        }
        final Delegate delegate = machine.delegate;
        if (delegate == null) {
            machine.settle(transition, null, true, completion);
            return;
        }
        delegate.q(machine, transition);
        delegate.f(transition, (error, succeeded) -> machine.settle(transition, error, succeeded, completion));
    }

    public void settle(int transition, Throwable error, boolean succeeded, Blocks.SimpleCompletionBlock completion) {
        synchronized (this) {
            if (this.transition != transition) {
                return;
            }
            this.state = succeeded ? j(transition) : i(transition);
            this.transition = NO_TRANSITION;
        }
        if (this.delegate != null) {
            this.delegate.b(this, transition);
        }
        if (completion != null) {
            completion.h(error, succeeded);
        }
    }
}
