/*
 * Forwards barcode scanner events to blocks. A scanned code goes to successBlock, while both
 * completion and failure run completionBlock, so callers see the same end signal either way.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.data.Blocks;

public final class BarcodeScanCallbacks {
    final AssistanceActivity activity;

    final Blocks.BlockWithObject successBlock;
    final Blocks.Block completionBlock;
    final LogTagSupplier logger;

    public BarcodeScanCallbacks(AssistanceActivity activity, CallbackHandler successBlock, DispatchBlock2 completionBlock, LogTagSupplier logger) {
        this.activity = activity;
        this.successBlock = successBlock;
        this.completionBlock = completionBlock;
        this.logger = logger;
    }

    public final void onBarcodeScanned(String barcode) {
        successBlock.a_4(barcode);
    }

    public final void onComplete() {
        completionBlock.b();
    }

    public final void onScanFailed(Exception error) {
        // The exception itself is neither logged nor passed on; only a fixed message reaches the
        // log.
        AppLog.errorTagged(logger, "Barcode scanning failed.");
        completionBlock.b();
    }
}
