/*
 * Drives StateMachine through a SwitchMachine with a Recorder delegate. Each test queues
 * transitions with m, takes the completion handler the delegate received through f, and settles it
 * by calling h on it. It then checks the outcome given to the caller's completion block, the
 * delegate's log and the values of e() and f(). The Recorder's handler queue lets the test thread
 * wait up to five seconds for each handler, so handlers may arrive from another thread.
 */
package com.syvonia.jfkit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvano.network.socket.BlockAction;
import com.syvonia.jfkit.data.Blocks;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StateMachineTest {

    /**
     * Records the delegate calls and hands over the handler of each transition it performs.
     */
    private static final class Recorder implements StateMachine.Delegate {
        /**
         * Synchronized because delegate calls may come from a thread other than the test's.
         * Entries read "started X" or "finished X in Y", built from h and g.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        /**
         * A blocking queue, so next() can wait for a handler that arrives on another thread.
         */
        final LinkedBlockingQueue<Blocks.SimpleCompletionBlock> handlers = new LinkedBlockingQueue<>();

        @Override
        public void b(StateMachine machine, int transition) {
            this.log.add("finished " + machine.h(transition) + " in " + machine.g(machine.e()));
        }

        @Override
        public void q(StateMachine machine, int transition) {
            this.log.add("started " + machine.h(transition));
        }

        @Override
        public void f(int transition, Blocks.SimpleCompletionBlock handler) {
            this.handlers.add(handler);
        }

        Blocks.SimpleCompletionBlock next() throws InterruptedException {
            // Waits at most five seconds. A null result fails the assertion below instead of
            // hanging the test.
            final Blocks.SimpleCompletionBlock handler = this.handlers.poll(5, TimeUnit.SECONDS);
            assertTrue(handler != null);
            return handler;
        }
    }

    @Test
    public void queuedTransitionsRunInTurnAndSettleBySuccessOrFailure() throws InterruptedException {
        final Recorder delegate = new Recorder();
        final SwitchMachine machine = new SwitchMachine(SwitchMachine.CLOSED, delegate);
        final LinkedBlockingQueue<Boolean> outcomes = new LinkedBlockingQueue<>();

        // Both transitions are queued before either is settled. The expected log shows Closing
        // starting only after Opening has finished.
        machine.m(SwitchMachine.OPENING, null, (error, succeeded) -> outcomes.add(succeeded));
        machine.m(SwitchMachine.CLOSING, null, (error, succeeded) -> outcomes.add(succeeded));

        final Blocks.SimpleCompletionBlock opening = delegate.next();
        assertEquals(SwitchMachine.OPENING, machine.f());
        assertEquals(Collections.singletonList("started Opening"), delegate.log);
        // Settling with success completes the first caller's block with TRUE. Only after that does
        // the second handler reach next().
        opening.h(null, true);
        assertEquals(Boolean.TRUE, outcomes.poll(5, TimeUnit.SECONDS));

        // The closing transition fails. The log still records "finished Closing in Open", and e()
        // is expected to stay OPEN with f() back at 0.
        delegate.next().h(new IllegalStateException("stuck"), false);
        assertEquals(Boolean.FALSE, outcomes.poll(5, TimeUnit.SECONDS));

        assertEquals(SwitchMachine.OPEN, machine.e());
        assertEquals(0, machine.f());
        assertEquals(Arrays.asList("started Opening", "finished Opening in Open", "started Closing", "finished Closing in Open"), delegate.log);
    }

    @Test
    public void transitionFromTheWrongStateFailsWithoutReachingTheDelegate() throws InterruptedException {
        final Recorder delegate = new Recorder();
        final SwitchMachine machine = new SwitchMachine(SwitchMachine.CLOSED, delegate);
        final LinkedBlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();

        // CLOSING is asked for while the machine is in CLOSED. The test expects an Error in the
        // completion block, an untouched delegate log and e() still CLOSED.
        machine.m(SwitchMachine.CLOSING, null, (error, succeeded) -> errors.add(error));

        assertTrue(errors.poll(5, TimeUnit.SECONDS) instanceof com.syvonia.jfkit.data.Error);
        assertTrue(delegate.log.isEmpty());
        assertEquals(SwitchMachine.CLOSED, machine.e());
    }

    @Test
    public void theDelegateActionSettlesTheRunningTransition() throws InterruptedException {
        final Recorder delegate = new Recorder();
        final SwitchMachine machine = new SwitchMachine(SwitchMachine.CLOSED, delegate);
        final LinkedBlockingQueue<Boolean> outcomes = new LinkedBlockingQueue<>();

        // With a null completion, nothing observes this transition. The handler taken on the next
        // line is left unsettled.
        machine.m(SwitchMachine.OPENING, null, null);
        delegate.next();
        // After b() on the BlockAction, a second handler reaches the delegate. Settling it with
        // success completes the BlockAction's block with TRUE and leaves e() at OPEN and f() at 0.
        new BlockAction(machine, delegate, SwitchMachine.OPENING, null, (error, succeeded) -> outcomes.add(succeeded)).b();
        delegate.next().h(null, true);

        assertEquals(Boolean.TRUE, outcomes.poll(5, TimeUnit.SECONDS));
        assertEquals(SwitchMachine.OPEN, machine.e());
        assertEquals(0, machine.f());
    }
}
