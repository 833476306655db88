/*
 * Handles a successful sign-in result. Mode 0 casts the data to Customer2, and any other mode
 * casts it to Expert. Each path logs who signed in, then submits to the executor a BlockDispatcher
 * carrying the signed-in object, a kind constant and the completion. That dispatcher is paired
 * with a SpeechResponseBlock of kind 1 built on the same completion, so one completion object
 * reaches both things handed to the executor.
 */
package com.dorvano.core.managers;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;

import java.util.Locale;

public final class SignInSuccessBlock implements Blocks.SuccessBlock {

    public final LogTagSupplier logger;
    public final Executor executor;

    public final Blocks.Completion completion;

    public final int mode;

    public SignInSuccessBlock(LogTagSupplier logger, Executor executor, Blocks.Completion completion, int mode) {
        super();
        this.mode = mode;

        this.logger = logger;
        this.executor = executor;

        this.completion = completion;
    }

    @Override
    public final void a_4(Object data) {
        switch (mode) {
            case 0: {
                this.onCustomerSignedIn(data);
                return;
            }
            default: {
                this.onExpertSignedIn(data);
                return;
            }
        }
    }

    private void onCustomerSignedIn(Object data) {
        // Data of another type throws ClassCastException before anything is logged.
        final Customer2 customer = (Customer2) data;
        // Example: code C7 with guest true logs Signed in. [customerCode = 'C7'; isGuest =
        // 'true']. A null code prints as null instead of failing.
        final String message = String.format(Locale.US, "Signed in. [customerCode = '%s'; isGuest = '%s']", customer.code, customer.guest);
        app.callbacks.AppLog.infoTagged(this.logger, message);

        BlockDispatcher block = new BlockDispatcher(customer, SignInSuccessBlock.SIGNED_IN_CUSTOMER, this.completion);
        SpeechResponseBlock success = new SpeechResponseBlock(1, this.completion);
        this.executor.b(block, success);
    }

    private void onExpertSignedIn(Object data) {
        final Expert expert = (Expert) data;
        final String message = String.format(Locale.US, "Signed in. [userName = '%s']", expert.name);
        app.callbacks.AppLog.infoTagged(this.logger, message);

        // Same steps as the customer path, differing only in the logged field and the kind
        // constant.
        BlockDispatcher block = new BlockDispatcher(expert, SignInSuccessBlock.REGISTERED_WORKER, this.completion);
        SpeechResponseBlock success = new SpeechResponseBlock(1, this.completion);
        this.executor.b(block, success);
    }

    /**
     * Handed to BlockDispatcher with the signed-in object: the customer path uses
     * SIGNED_IN_CUSTOMER and the expert path uses REGISTERED_WORKER.
     */
    private static final int SIGNED_IN_CUSTOMER = 25;
    private static final int REGISTERED_WORKER = 28;
}
