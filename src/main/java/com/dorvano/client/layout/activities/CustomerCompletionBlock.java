/*
 * A parameterless block bound to a CustomerActivity and one string, whose meaning depends on the
 * kind. Kind 0 treats the string as a customer code and logs the deletion. Any other kind treats
 * it as a phone number and places a call that also finishes the activity.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.data.Blocks;

import app.callbacks.AppLog;

import java.util.Locale;

public final class CustomerCompletionBlock implements Blocks.Block {
    public final CustomerActivity activity;
    public final String code;
    public final int kind;

    public CustomerCompletionBlock(CustomerActivity activity, String code, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                CustomerActivity activity = this.activity;
                String code = this.code;
                int i = CustomerActivity.UNSET_CODE;
                Object[] args = new Object[1];

                args[0] = code;
                int none = AppLog.NONE;
                // Formats with Locale.US so the log text does not vary with the device locale. For
                // code "A1" the message reads: Customer deleted. [code = 'A1'].
                AppLog.infoTagged(activity, String.format(Locale.US, "Customer deleted. [code = '%s']", args));
                break;
            }

            default: {
                CustomerActivity activity = this.activity;
                String phoneNumber = this.code;

                // The same string field that holds the code for kind 0 is passed here as the phone
                // number.
                CustomerActivity.callPhoneAndFinish(activity, phoneNumber);
                break;
            }

        }
    }
}
