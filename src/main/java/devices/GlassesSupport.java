package devices;

import app.callbacks.AppLog;

/**
 * Smart glasses support of the device the app runs on.
 */
public final class GlassesSupport {
    private static final String TAG = "GlassesSupport";

    private GlassesSupport() {
    }

    /**
     * Called when the device model is not one of the known smart glasses.
     */
    public static void onNonGlassesDevice() {
        AppLog.debug(TAG, "Device is not a known smart glasses model.");
    }
}
