/*
 * Runs one of several actions chosen by an integer mode fixed at construction, using a single
 * untyped payload whose expected type depends on that mode. Modes 0 to 2 cast the payload to
 * LogTagSupplier and log through AppLog. Mode 0 also applies two StringBlock values through
 * StorageManager. Every other mode casts the payload to CustomerActivityEventBlock and passes it
 * to OperationQueue.h().e. A payload of the wrong type for its mode fails with ClassCastException
 * when b() runs, not when the block is built.
 */
package com.dorvano.core.managers;

import com.dorvano.client.layout.activities.CustomerActivityEventBlock;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.persistence.StringBlock;
import app.device.IsoDateConverter;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

public final class ClientTaskBlock implements Blocks.Block {

    /**
     * Typed only as Object so one class can serve every mode, which means callers must pass the
     * type that matches the mode.
     */
    public final Object payload;

    public final int mode;

    public ClientTaskBlock(int mode, Object payload) {
        super();
        this.mode = mode;

        this.payload = payload;
    }

    @Override
    public final void b() {
        // Any value other than 0, 1 or 2, negatives included, falls to the default branch and
        // enqueues.
        switch (mode) {
            case 0: {
                this.resetServerHost();
                return;
            }
            case 1: {
                this.logSignedOutForMode1();
                return;
            }
            case 2: {
                this.logSignedOutForMode2();
                return;
            }
            default: {
                this.enqueueOperation();
                return;
            }
        }
    }

    private void resetServerHost() {
        final LogTagSupplier logger = (LogTagSupplier) this.payload;
        app.callbacks.AppLog.infoTagged(logger, "Resetting server host.");

        // The block carrying null with 3 is applied before the block carrying the formatted UTC
        // string with 2, so the two StorageManager writes always happen in that order.
        StorageManager.apply(new StringBlock(null, 3));
        final String formattedDate = IsoDateConverter.formatUtc(null, false);
        StorageManager.apply(new StringBlock(formattedDate, 2));
    }

    private void logSignedOutForMode1() {
        final LogTagSupplier logger = (LogTagSupplier) this.payload;
        app.callbacks.AppLog.infoTagged(logger, "Signed out on kicked.");
    }

    /**
     * Logs exactly the same message as mode 1.
     */
    private void logSignedOutForMode2() {
        final LogTagSupplier logger = (LogTagSupplier) this.payload;
        app.callbacks.AppLog.infoTagged(logger, "Signed out on kicked.");
    }

    private void enqueueOperation() {
        final CustomerActivityEventBlock payload = (CustomerActivityEventBlock) this.payload;
        final OperationQueue queue = OperationQueue.h();
        queue.e(payload);
    }
}
