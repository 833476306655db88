/*
 * Starts barcode scanning once an AssistanceActivity is at hand, as an IfLetBlock whose a_4
 * receives that activity as its value. It first reports a camera mode change if the mode differs,
 * then enables the barcode overlay. If the scanner is supported, it marks a performance trace
 * point and starts the scanner with UI action 12. Otherwise it posts the fallback block to the
 * main thread through ActivityCallRunnable kind 0. In every case it ends by posting
 * CallActionRunnable 15 on the activity's UI thread. a_4 works on the activity passed in as value,
 * not on the activity field.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import androidx.annotation.NonNull;

import com.dorvano.client.application.UiActionDispatcher;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.MainThreadHandlers;
import tracing.PerformanceTrace;

public final class BarcodeScannerStartBlock implements Utilities.IfLetBlock {

    @NonNull
    public final AssistanceActivity activity;

    public final int currentMode;
    public final int newMode;

    @NonNull
    public final String tag;
    @NonNull
    public final CallbackHandler fallbackBlock;

    public BarcodeScannerStartBlock(
            @NonNull AssistanceActivity activity
            , int currentMode
            , int newMode
            , @NonNull String tag
            , @NonNull final CallbackHandler fallbackBlock
    ) {
        this.activity = activity;
        this.currentMode = currentMode;
        this.newMode = newMode;
        this.tag = tag;
        this.fallbackBlock = fallbackBlock;
    }

    @Override
    public final void a_4(final Object value) {
        final AssistanceActivity room = (AssistanceActivity) value;

        // Equal modes skip the event: switching from mode 2 to mode 2 calls nothing, while
        // switching from 2 to 3 reports 3 with the tag.
        if (this.currentMode != this.newMode) {
            room.onCameraEvent(this.newMode, this.tag);
        }

        // -- UPDATE
        InputManager.enableBarcodeOverlay(true);

        // The overlay is enabled before support is checked, so it stays enabled even when the
        // fallback path is taken; the final UI action 15 is posted after either branch.
        final boolean supported = InputManager.isBarcodeScannerSupported();
        if (supported) {
            PerformanceTrace.mark();
            InputManager.barcodeScannerStart(new UiActionDispatcher(12));
        } else {
            MainThreadHandlers.runOnMainThread(
                    new ActivityCallRunnable(room, this.fallbackBlock, 0)
            );
        }

        // -- UPDATE
        room.runOnUiThread(new CallActionRunnable(room, 15));
    }
}
