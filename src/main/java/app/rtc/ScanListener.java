package app.rtc;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;

/**
 * Passes the scan task's outcome to the callbacks. On success the task itself is ignored and only
 * onComplete is called, while on failure the exception is forwarded to onScanFailed.
 */
public final class ScanListener implements jg.c_2, jg.d_2 {
    
    public final BarcodeScanCallbacks activity;
    
    public ScanListener(BarcodeScanCallbacks barcodeScanCallbacks) {
        this.activity = barcodeScanCallbacks;
    }
    
    @Override
    public final void r(jg.g_2 task) {
        activity.onComplete();
    }
    
    @Override
    public final void w(Exception exception) {
        activity.onScanFailed(exception);
    }
}
