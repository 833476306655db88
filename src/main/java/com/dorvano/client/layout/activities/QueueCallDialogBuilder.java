/*
 * Builds the model for a queue call dialog: the given title, a message made of the
 * av_queue_call_number string with ticketNumber on the next line, a Call button and a Cancel
 * button. The two kinds differ only in the kind handed to CustomerActivityTextBlock behind the
 * Call button: 1 for kind 0, and 2 for any other kind.
 */
package com.dorvano.client.layout.activities;

import alerts.AlertDialogModel;
import alerts.DialogBuilderFactory;
import app.dialogs.LabeledBlock;
import com.dorvano.client.glasses.R;

import java.lang.ref.WeakReference;

public final class QueueCallDialogBuilder implements DialogBuilderFactory {
    public final int kind;
    public final CustomerActivity activity;
    public final String title;
    public final String ticketNumber;
    /**
     * Held weakly and passed on to CustomerActivityTextBlock, so the built model does not keep the
     * referenced listener reachable.
     */
    public final WeakReference listenerRef;
    @Override public final AlertDialogModel build() {
        switch (kind) {
            case 0:
                {
                    CustomerActivity customerActivity = activity;
                    String str = title;
                    String str2 = ticketNumber;
                    WeakReference weakReference = listenerRef;
                    int i2 = CustomerActivity.UNSET_CODE;
                    AlertDialogModel model = new AlertDialogModel();
                    model.title = str;
                    // Example: with ticketNumber "42" the message is the localized call-number
                    // text, a line break, then "42"; a null ticketNumber appears as "null" through
                    // string concatenation.
                    model.message = customerActivity.getString(R.string.av_queue_call_number) + "\n" + str2;
                    // CustomerActivityTextBlock receives the same ticketNumber shown in the
                    // message, so the Call action uses the number the user sees.
                    model.positiveButton = new LabeledBlock(customerActivity.getString(R.string.general_call), new CustomerActivityTextBlock(weakReference, str2, 1));
                    // Cancel carries a null block, so it runs no action of its own.
                    model.negativeButton = new LabeledBlock(customerActivity.getString(R.string.general_cancel), null);
                    return model;
                }
            default:
                {
                    CustomerActivity customerActivity = activity;
                    String str = title;
                    String str2 = ticketNumber;
                    WeakReference weakReference = listenerRef;
                    int i2 = CustomerActivity.UNSET_CODE;
                    AlertDialogModel model = new AlertDialogModel();
                    model.title = str;
                    model.message = customerActivity.getString(R.string.av_queue_call_number) + "\n" + str2;
                    // Same model as kind 0 except that the Call block is built with kind 2.
                    model.positiveButton = new LabeledBlock(customerActivity.getString(R.string.general_call), new CustomerActivityTextBlock(weakReference, str2, 2));
                    model.negativeButton = new LabeledBlock(customerActivity.getString(R.string.general_cancel), null);
                    return model;
                }
        }
    }

    public QueueCallDialogBuilder(final CustomerActivity activity, final String title, final String ticketNumber, final WeakReference listenerRef, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.title = title;
        this.ticketNumber = ticketNumber;
        this.listenerRef = listenerRef;
    }
}
