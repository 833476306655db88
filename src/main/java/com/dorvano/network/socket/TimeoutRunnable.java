/*
 * A deferred task that starts the timeout timer of a TimeoutOperation when it runs;
 * TimeoutOperation.p posts it to the main thread.
 */
package com.dorvano.network.socket;

import java.lang.ref.WeakReference;

public final class TimeoutRunnable implements Runnable {

    public final long timeout;
    public final Object target;
    public final Object reference;
    public final int kind;

    /**
     * The only constructor fixes kind at 0, so run always takes the start-timer branch.
     */
    public TimeoutRunnable(TimeoutOperation target, long timeout, WeakReference reference) {
        kind = 0;
        this.target = target;
        this.timeout = timeout;
        this.reference = reference;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        long timeout = this.timeout;
        Object reference = this.reference;
        Object target = this.target;

        // Kind 0 starts an operation timer.
        switch (kind) {
            case 0: {
                // The fields are typed Object, so the target and the reference are cast back
                // before the call.
                TimeoutOperation.startTimer((TimeoutOperation) target, timeout, (WeakReference) reference);
                break;
            }
        }
    }
}
