/*
 * Reports the result of validating a server host. On success the Date argument is logged in UTC
 * with the host and passed to hook.b. On failure the host is logged, as a warning that it was not
 * validated for kind 1, or as an error about signing out of the previous host for any other kind,
 * and the Throwable is passed to hook.b. Each callback calls hook.b exactly once.
 */
package com.dorvano.core.managers;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.IsoDateConverter;
import app.dispatch.HashUtils;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ClassCanBeRecord")
public final class ServerHostValidationBlock implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final int kind;

    @Override
    public void i(Throwable error) {
        switch (kind) {
            default: {
                Locale locale = Locale.US;
                HashUtils.errorWithTag("Failed to sign out from previous server host. [serverHost = '", serverHost, "']", logTag);
                break;
            }
            case 1: {
                Locale locale = Locale.US;
                HashUtils.warnWithTag("Server host not validated. [serverHost = '", serverHost, "']", logTag);
                break;
            }
        }
        hook.b(error);
    }

    @Override
    public void a_4(Object object) {
        // The success value must be a Date, or this cast throws ClassCastException.
        Date date = (Date) object;
        Locale locale = Locale.US;
        String str = IsoDateConverter.formatUtc(date, false);
        AppLog.infoTagged(logTag, HashUtils.buildMessage("Server host validated. [serverHost = '", serverHost, "'; expirationDate = '", str, "']"));
        hook.b(date);
    }

    public final LogTagSupplier logTag;

    public final String serverHost;

    public final Hook hook;

    public ServerHostValidationBlock(LogTagSupplier logTag, String serverHost, Hook hook, int kind) {
        this.kind = kind;
        this.logTag = logTag;
        this.serverHost = serverHost;
        this.hook = hook;
    }

}
