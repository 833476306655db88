/*
 * Block that writes one log line when run, chosen by mode, with the stored string quoted in it.
 * Modes 1 and 2 log errors, and QuoteFetchCallback builds them for the case where a fetched result
 * lacks the wanted quote. Mode 0 logs at debug level, and modes 3 to 5 and the default log at info
 * level.
 */
package com.dorvano.client.layout.fragments.customer;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.syvonia.jfkit.data.Blocks;
import app.dispatch.HashUtils;

import java.util.Locale;

public final class SuccessMessageBlock implements Blocks.Block {
    public final int mode;
    public final LogTagSupplier context;
    /**
     * Holds the value the chosen message reports: a company code for mode 0, a quote id for 1 and
     * 2, an expert email for 3 and 4, and a server host otherwise.
     */
    public final String quoteId;

    public SuccessMessageBlock(LogTagSupplier logTagSupplier, String str, int i) {
        this.mode = i;
        this.context = logTagSupplier;
        this.quoteId = str;
    }

    @Override // com.syvonia.jfkit.data.Blocks.Block
    public final void b() {
        int i = this.mode;
        String serverHost = this.quoteId;
        LogTagSupplier context = this.context;
        switch (i) {
            case 0: {
                int i2 = CustomerChatRoomFragment.INITIAL_PAGE;
                Locale locale = Locale.US;
                String message = "Chat room writing message notification sent. [companyCode = '" + serverHost + "']";
                AppLog.debugTagged(context, message);
                return;
            }
            case 1: {
                int i3 = CustomerChatRoomFragment.INITIAL_PAGE;
                Locale locale = Locale.US;
                HashUtils.logError("Failed to fetch quote context: missing quote in result. [quoteID = '", serverHost, "']", context);
                return;
            }
            case 2: {
                int i4 = CustomerChatRoomFragment.INITIAL_PAGE;
                Locale locale = Locale.US;
                HashUtils.logError("Failed to fetch quote: missing quote in result. [quoteID = '", serverHost, "']", context);
                return;
            }
            case 3: {
                Locale locale = Locale.US;
                HashUtils.logInfo("Assistance accepted. [expertEmail = '", serverHost, "']", context);
                return;
            }
            case 4: {
                Locale locale = Locale.US;
                HashUtils.logInfo("Assistance denied. [expertEmail = '", serverHost, "']", context);
                return;
            }
            case 5: {
                Locale locale = Locale.US;
                HashUtils.logInfo("Signed out from previous server host. [serverHost = '", serverHost, "']", context);
                return;
            }
            // Reached by mode 6 and by any other value outside 0 to 5, and all of them report a
            // disconnect.
            default: {
                Locale locale = Locale.US;
                HashUtils.logInfo("Disconnected from previous server host. [serverHost = '", serverHost, "']", context);
                return;
            }
        }
    }
}
