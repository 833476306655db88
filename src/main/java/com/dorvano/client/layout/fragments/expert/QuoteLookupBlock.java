/*
 * Logs one fixed message about a quote id, with the kind fixed at construction choosing which.
 * Kind 0 reports a result without its quote, kind 1 logs at debug level that a chat room writing
 * notification was sent, and every other kind reports a result without quote context.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

public final class QuoteLookupBlock implements Blocks.Block {

    public final LogTagSupplier logTag;
    /**
     * Printed under the label quoteID in the error messages but as customerCode in the kind 1
     * debug message.
     */
    public final String quoteId;

    public final int kind;


    @Override
    public final void b() {
        switch (this.kind) {

            case 0:
                LogTagSupplier logTag = this.logTag;
                String customerCode = this.quoteId;

                AppLog.errorFormatted(logTag, "Failed to fetch quote: missing quote in result. [quoteID = '%s']", new Object[] {customerCode});
                return;

            case 1:
                logTag = this.logTag;
                customerCode = this.quoteId;

                // Formatted here with Locale.US before logging, whereas the error branches pass
                // the template and an argument array to errorFormatted.
                AppLog.debugTagged(logTag, String.format(Locale.US, "Chat room writing message notification sent. [customerCode = '%s']", customerCode));
                return;

            default:
                logTag = this.logTag;
                customerCode = this.quoteId;
                AppLog.errorFormatted(logTag, "Failed to fetch quote context: missing quote in result. [quoteID = '%s']", new Object[] {customerCode});
        }
    }


    public QuoteLookupBlock(LogTagSupplier logTag, String quoteId, int kind) {
        this.kind = kind;

        this.logTag = logTag;
        this.quoteId = quoteId;
    }
}
