/*
 * Turns Play Services task callbacks for one barcode scan into BarcodeScanCallbacks calls. One
 * class covers all three roles. Built with a counts map, it filters successful results; built
 * without one, it only forwards completion and failure.
 */
package app.rtc;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;
import java.util.Map;

public final class ScanListener implements OnCompleteListener, OnFailureListener, OnSuccessListener<List<Barcode>> {
    
    /**
     * Receiver for every forwarded event; it is the same object the scanner was given for this
     * scan.
     */
    public final BarcodeScanCallbacks activity;
    /** The scanner's count of each value seen, shared by its scans; null for the outcome listeners. */
    private final Map<String, Integer> counts;
    private final int maxResults;
    
    /**
     * Outcome-only form: counts is null and maxResults is 0. Such an instance must not be
     * registered for success, because onSuccess reads counts.
     */
    public ScanListener(BarcodeScanCallbacks barcodeScanCallbacks) {
        this(barcodeScanCallbacks, null, 0);
    }
    
    public ScanListener(BarcodeScanCallbacks barcodeScanCallbacks, Map<String, Integer> counts, int maxResults) {
        this.activity = barcodeScanCallbacks;
        this.counts = counts;
        this.maxResults = maxResults;
    }
    
    @Override
    public final void onComplete(Task task) {
        activity.onComplete();
    }
    
    @Override
    public final void onFailure(Exception exception) {
        activity.onScanFailed(exception);
    }
    
    /** Each value is passed on the first time the scanner sees it, up to maxResults values. */
    @Override
    public final void onSuccess(List<Barcode> barcodes) {
        for (Barcode barcode : barcodes) {
            String value = barcode.getRawValue();
            // A barcode is skipped if it has no raw value, was already reported, or the cap is
            // reached. For example, with maxResults 5 and four values stored, a frame holding old
            // X and new Y and Z reports only Y. Z is skipped because the map now holds five.
            if (value == null || counts.containsKey(value) || counts.size() >= maxResults) {
                continue;
            }
            // The stored number is always 1; only whether the key is present matters.
            counts.put(value, 1);
            activity.onBarcodeScanned(value);
        }
    }
}
