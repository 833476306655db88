/*
 * An asynchronous operation that is settled by complete with a typed result, by fail with an
 * Error, or by its overridden f. The result, the error and the resolved flag are guarded by one
 * lock. Each settling path returns early when n() is true; otherwise it posts a DeferredEvent to
 * the main thread, sets the state and calls the superclass f. p posts a TimeoutRunnable to the
 * main thread, which calls startTimer to create and start the CountDownTimer, and cancelTimer
 * stops the timer and clears it.
 */
package com.dorvano.network.socket;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class TimeoutOperation extends AsynchronousBlockOperation {


    private final long timeoutSeconds;

    private final Class resultType;


    private final ResultMapper resultMapper;


    private final Object lock = new Object();


    private CountDownTimer timer;


    /**
     * This is true only after complete or f. fail sets it to false, so it also reads false while
     * nothing has settled.
     */
    private boolean resolved;

    private Object result;

    private Throwable error;


    public TimeoutOperation(long timeoutSeconds, @NonNull @SuppressWarnings("SameParameterValue") final Class resultType, @Nullable final ResultMapper resultMapper) {

        this.resultMapper = resultMapper;

        this.resultType = resultType;


        // Values below SocketLimits.MIN_INDEX are raised to it. Since p starts no timer when the
        // timeout equals that constant, any such value means no timer.
        this.timeoutSeconds = Math.max(timeoutSeconds, SocketLimits.MIN_INDEX);

    }



    /**
     * Returns without effect when n() is true. Otherwise it stores the error, marks the operation
     * unresolved and calls the superclass f.
     */
    public final void fail(@NonNull final Error error) {


        synchronized (lock) {

            if (n()) {

                return;

            }


            app.device.MainThreadHandlers.runOnMainThread(

                    new app.dispatch.DeferredEvent(23, this)

            );


            resolved = false;


            this.error = error;


            super.f();

        }

    }

    public final Throwable getError() {

        synchronized (lock) {

            return error;

        }

    }

    public final Object getResult() {

        synchronized (lock) {

            return result;

        }

    }

    public final Class getResultType() {

        return resultType;

    }

    public final boolean isResolved() {

        synchronized (lock) {

            return resolved;

        }

    }



    /**
     * Settles without setting a result, leaving the result field unchanged, and marks the
     * operation resolved.
     */
    @Override

    public final void f() {


        synchronized (lock) {

            if (n()) {

                return;

            }


            app.device.MainThreadHandlers.runOnMainThread(

                    new app.dispatch.DeferredEvent(23, this)

            );


            resolved = true;


            super.f();

        }

    }


    @Override

    public final void p() {


        final long timeoutSeconds = this.timeoutSeconds;


        if (timeoutSeconds != SocketLimits.MIN_INDEX) {

            // The timer callback gets only a weak reference, so the pending timer alone does not
            // keep this operation reachable.
            final WeakReference reference = new WeakReference<>(this);


            app.device.MainThreadHandlers.runOnMainThread(

                    new TimeoutRunnable(this, timeoutSeconds, reference)

            );

        }


        super.p();

    }

    public final void complete(@Nullable final Object result) {


        // The raw value is converted to resultType first. A null outcome fails the operation with
        // WRONG_TYPE instead of completing it, and fail takes the lock itself.
        final Object convertedResult = Utilities.b(resultType, result);


        if (convertedResult == null) {

            fail(errors.ErrorFactory.create(errors.ErrorCode.WRONG_TYPE, "Wrong result type.", null));


            return;

        }


        synchronized (lock) {

            if (n()) {

                return;

            }


            app.device.MainThreadHandlers.runOnMainThread(

                    new app.dispatch.DeferredEvent(23, this)

            );


            // When a mapper is set, its output, not the converted value, becomes the stored
            // result.
            final ResultMapper resultMapper = this.resultMapper;


            this.result = ((resultMapper != null) ? resultMapper.map(convertedResult) : convertedResult);


            this.resolved = true;


            super.f();

        }

    }

    /**
     * Does nothing when no timer is set. Otherwise it cancels the timer and clears the field, so a
     * later call does nothing.
     */
    public static void cancelTimer(@NonNull final TimeoutOperation target) {

        final CountDownTimer timer = target.timer;

        if (timer == null) {

            return;

        }


        timer.cancel();


        target.timer = null;

    }

    /**
     * Takes seconds and passes milliseconds, so 30 seconds becomes 30000. The timer is stored in
     * target.timer before starting, so cancelTimer can reach it.
     */
    public static void startTimer(@NonNull final TimeoutOperation target, final long timeoutSeconds, @NonNull final WeakReference referenceToCancelIfTimedOut) {


        target.timer = Timers.b(

                timeoutSeconds * 1000L,


                new com.dorvano.client.layout.fragments.customer.FragmentCallbacks(referenceToCancelIfTimedOut, 10)

        );


        target.timer.start();

    }

}
