/*
 * Signs out the current expert, with the ExpertCoreManager given as the executor value. If no
 * expert is signed in, the completion gets false at once. Otherwise a DispatchBlock2 for the
 * expert's company code performs the sign-out, together with a SignOutCallback. By default the
 * network client first sends a status update, and both blocks become its completion; in the
 * local-only case the DispatchBlock2 runs directly.
 */
package com.dorvano.core.managers;

import app.auth.ExpertNetworkManager;
import app.auth.NetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.client.layout.activities.DispatchBlock2;
import com.dorvano.data.Expert;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class SignOutBlock implements Executor.ExecutorBlock
{
    public final Blocks.SimpleCompletion completion;

    public final Executor executor;

    public final boolean localOnly;

    /**
     * Passed to requestStatusUpdate, and ignored when localOnly is set.
     */
    public final boolean keepAlive;

    public SignOutBlock(Blocks.SimpleCompletion completion, Executor executor, boolean localOnly, boolean keepAlive)
    {
        this.completion = completion;
        this.executor = executor;
        this.localOnly = localOnly;
        this.keepAlive = keepAlive;
    }

    @Override
    public void a_4(Object value)
    {
        ExpertCoreManager task = (ExpertCoreManager) value;
        LogTagSupplier logTag = task.getLogTag();
        Expert operator = task.getCurrentExpert();
        Blocks.SimpleCompletion completion = this.completion;

        if (operator == null)
        {
            AppLog.infoTagged(logTag, "No operator to sign out.");
            completion.b(false);
            return;
        }

        // The company code is the only expert detail passed on to the callback and to the sign-out
        // block.
        String companyCode = operator.company.code;

        // The same callback is given to DispatchBlock2 and also used as the second block of the
        // network completion, so both paths report through it.
        SignOutCallback callback = new SignOutCallback(companyCode, logTag, completion, 1);

        DispatchBlock2 next = new DispatchBlock2(logTag, companyCode, executor, completion,
                callback, 12);

        // A local sign out skips the status update on the server.
        if (localOnly)
        {
            next.b();
            return;
        }

        // The client is cast to ExpertNetworkManager, so a manager whose client has any other type
        // fails here.
        NetworkManager client = (ExpertNetworkManager) task.getClient();
        boolean keepAlive = this.keepAlive;

        Blocks.SimpleCompletion netCompletion = new Blocks.SimpleCompletion(next, callback);
        client.requestStatusUpdate(keepAlive, netCompletion);
    }
}
