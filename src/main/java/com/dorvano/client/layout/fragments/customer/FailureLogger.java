/*
 * Failure callback that writes one log line chosen by mode, and only the stored string goes into
 * that line. Modes 0 and 2 report failed quote fetches, 1 a failed writing-message notification, 3
 * a failed disconnect, and any other mode a failed operator info fetch.
 */
package com.dorvano.client.layout.fragments.customer;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.syvonia.jfkit.data.Blocks;
import app.dispatch.HashUtils;

import java.util.Locale;

public final class FailureLogger implements Blocks.FailureBlock {
    /**
     * Values 0 to 3 each select a message; every other value, negative ones included, takes the
     * default.
     */
    public final int mode;
    public final LogTagSupplier context;
    /**
     * Holds whatever value the chosen message reports: a quote id, a company code, a server host
     * or an operator id.
     */
    public final String quoteId;

    public FailureLogger(LogTagSupplier logTagSupplier, String str, int i) {
        this.mode = i;
        this.context = logTagSupplier;
        this.quoteId = str;
    }

    @Override
    public final void i(Throwable th) {
        int i = this.mode;
        String serverHost = this.quoteId;
        LogTagSupplier context = this.context;
        switch (i) {
            case 0: {
                int i2 = CustomerChatRoomFragment.INITIAL_PAGE;
                Locale locale = Locale.US;
                HashUtils.logError("Failed to fetch quote context. [quoteID = '", serverHost, "']", context);
                return;
            }
            case 1: {
                int i3 = CustomerChatRoomFragment.INITIAL_PAGE;
                Locale locale = Locale.US;
                String message2 = "Failed to send chat room writing message notification. [companyCode = '" + serverHost + "']";
                // Only this mode logs a warning instead of an error.
                AppLog.warnTagged(context, message2);
                return;
            }
            case 2: {
                int i4 = CustomerChatRoomFragment.INITIAL_PAGE;
                Locale locale = Locale.US;
                HashUtils.logError("Failed to fetch quote. [quoteID = '", serverHost, "']", context);
                return;
            }
            case 3: {
                Locale locale = Locale.US;
                HashUtils.logError("Failed to disconnect from previous server host. [serverHost = '", serverHost, "']", context);
                return;
            }
            default: {
                Locale locale = Locale.US;
                HashUtils.logError("Failed to fetch chat operator info. [operatorID = '", serverHost, "']", context);
                return;
            }
        }
    }
}
