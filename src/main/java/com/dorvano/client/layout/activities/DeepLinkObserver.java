/*
 * Carries out the deep link steps for a CustomerActivity, each one logging under the log tag
 * captured at construction. setDefaultCompany compares the incoming company code with the stored
 * default company, then posts a CompletionRunnable to the main thread. fetchDefaultCustomer asks
 * the customer core manager to connect to the server, and the result reaches
 * DeepLinkCustomerCallback. handleRequestCode passes a request code and runnable to
 * BaseObserver.v. The runnables or hooks the callers supply are handed into the blocks each method
 * builds.
 */
package com.dorvano.client.layout.activities;

import app.callback2.CallbackTask;
import app.callback2.CompletionRunnable;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.core.DeepLinkBlock;
import com.dorvano.core.deeplinks.BooleanResultRunnable;
import com.dorvano.core.deeplinks.OperationRunnable;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.ServerHostBlock2;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Locale;
import java.util.Objects;

public final class DeepLinkObserver extends BaseObserver {
    /**
     * Read once from the activity in the constructor, so logging never needs the observed activity
     * again.
     */
    private final LogTagSupplier logTag;
    public final void setDefaultCompany(final String companyCode, final BooleanResultRunnable sessionStartHook, final BooleanResultRunnable hookRunnable) {
        final LogTagSupplier logTagSupplier = this.logTag;

        int i2 = PersistenceHelper.DEFAULT_STATE;

        String format;
        // True when the new code equals the code field of the stored default_company JSON;
        // Objects.equals treats two nulls as equal, so a null companyCode matches when the lookup
        // also yields null.
        final boolean z = Objects.equals(companyCode,
                JsonUtils.getStringOrDefault(StorageManager.getJson("default_company"), "code", null));

        // Example: stored code 'C1' and incoming 'C1' logs "Updating default company from Deep
        // Link. [companyCode = 'C1']"; any other stored value logs "Setting".
        final String str = z ? "Updating" : "Setting";
        format = String.format(Locale.US, "%s default company from Deep Link. [companyCode = '%s']", str, companyCode);
        AppLog.infoTagged(logTagSupplier, format);

        DeepLinkBlock executionBlock = new DeepLinkBlock(z, logTagSupplier, companyCode, hookRunnable);

        // A one-element array starting at false, so whoever holds the same array reference can
        // change the flag later.
        boolean[] zArr = new boolean[1];
        zArr[0] = false;
        final TaggedBlock block = new TaggedBlock(8, zArr);

        // The equality result, both hooks and the execution block are all carried into the posted
        // runnable, so that chain runs from the main thread handler rather than on the caller's
        // thread.
        MainThreadHandlers.post(new CompletionRunnable(block, logTagSupplier, z, companyCode, executionBlock, sessionStartHook));

    }

    public final void fetchDefaultCustomer(final String companyCode, final String identityCode, final OperationRunnable operationRunnable) {

        final LogTagSupplier logTagSupplier = this.logTag;

        String str;
        str = "Fetching default customer from Deep Link. [companyCode = '%s'; identityCode = '%s']";

        final String format = String.format(Locale.US, str, companyCode, identityCode);
        AppLog.infoTagged(logTagSupplier, format);

        final ServerConnectionManager instance = CustomerCoreManager.getInstance();

        // The success and failure slots each get their own DeepLinkCustomerCallback with the same
        // three values; the success path logs and stores the customer, while the failure path only
        // logs.
        final DeepLinkCustomerCallback successBlock =
                new DeepLinkCustomerCallback(logTagSupplier, companyCode, identityCode);

        final DeepLinkCustomerCallback failureBlock =
                new DeepLinkCustomerCallback(logTagSupplier, companyCode, identityCode);

        // The same completion object goes both to ServerHostBlock2 and to SpeechResponseBlock kind
        // 1, so either the connected path or the other path of the SimpleCompletion can complete
        // it; DispatchBlock kind 3 holds the caller's operationRunnable.
        final Blocks.Completion completion = new Blocks.Completion<>(successBlock, failureBlock, new DispatchBlock(3, operationRunnable));

        // The executor is taken from the manager and handed to ServerHostBlock2 together with both
        // deep link codes.
        final Executor executor = instance.getExecutor();

        instance.connectToServer(new Blocks.SimpleCompletion(new ServerHostBlock2(executor, identityCode, companyCode, completion), new SpeechResponseBlock(1, completion)));
    }

    public final void handleRequestCode(final int i10, final OperationRunnable operationRunnable) {
        // CallbackTask kind 4 carries the request code and runnable; DispatchBlock kind 1 holds
        // the same runnable as the second argument.
        this.v(new CallbackTask(i10, operationRunnable, 4), new DispatchBlock(1, operationRunnable));
    }

    public DeepLinkObserver(final CustomerActivity customerActivity) {
        super(customerActivity);
        this.logTag = customerActivity.getLogTag();
    }
}
