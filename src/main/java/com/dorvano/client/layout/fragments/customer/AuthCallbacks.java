/*
 * Receives the outcome of a company request for CustomerCompanySelectionFragment and hands it back
 * on the main thread. Success and failure each post a dispatch task to the owner along with the
 * label. Both are delayed by whatever the shared TimeInterval reports as remaining, so both
 * outcomes follow the same timing.
 */
package com.dorvano.client.layout.fragments.customer;

import app.device.MainThreadHandlers;
import app.dispatch.DispatchTask;
import app.dispatch.DispatchTask2;
import com.dorvano.data.Company;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.TimeInterval;

public final class AuthCallbacks
        implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    public final CustomerCompanySelectionFragment owner;

    public final String label;

    public final TimeInterval interval;


    public AuthCallbacks(
            CustomerCompanySelectionFragment owner, String label, TimeInterval interval)
    {
        this.owner = owner;
        this.label = label;
        this.interval = interval;
    }


    @Override
    public final void a_4(Object object)
    {
        // The result must be a Company array; any other type throws ClassCastException here,
        // before anything is posted.
        Company[] companies = (Company[]) object;

        MainThreadHandlers.runOnMainThreadWithDelay(
                new DispatchTask2(
                        15,
                        this.owner,
                        companies,
                        this.label),
                this.interval.getRemaining());
    }


    @Override
    public final void i(Throwable throwable)
    {
        MainThreadHandlers.runOnMainThreadWithDelay(
                new DispatchTask(
                        this.owner,
                        throwable,
                        this.label,
                        17),
                this.interval.getRemaining());
    }
}
