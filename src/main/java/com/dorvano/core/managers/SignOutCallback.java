package com.dorvano.core.managers;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

/**
 * Failure block of the expert status update in SignOutBlock: logs the failure for the company and
 * hands the error on to the completion. kind is kept for the caller's numbering only.
 */
@SuppressWarnings("ClassCanBeRecord")
public final class SignOutCallback implements Blocks.FailureBlock {

    public final String companyCode;
    public final LogTagSupplier logTag;
    public final Blocks.SimpleCompletion completion;
    public final int kind;

    public SignOutCallback(String companyCode, LogTagSupplier logTag, Blocks.SimpleCompletion completion, int kind) {
        this.companyCode = companyCode;
        this.logTag = logTag;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void i(Throwable error) {
        AppLog.errorTagged(logTag, String.format(Locale.US, "Failed to update expert status. [companyCode = '%s']", companyCode));
        completion.d(error, false);
    }
}
