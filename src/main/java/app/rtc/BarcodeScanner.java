/*
 * Runs ML Kit barcode detection on one image per call and reports the result through
 * BarcodeScanCallbacks, using three ScanListener instances for each scan. The completion and
 * failure listeners only forward the task outcome. The success listener runs on the main thread
 * and shares this scanner's counts map. Because of that, a raw value is reported only the first
 * time it appears across all scans, up to five distinct values in total.
 */
package app.rtc;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;
import com.dorvano.roots.BaseLoggable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanner extends BaseLoggable {
    
    private static final int MAX_RESULTS = 5;
    
    /**
     * Raw values already reported. It lives as long as the scanner and is never cleared here, so
     * once five values are stored, later scans report nothing.
     */
    private final Map<String, Integer> counts = new HashMap<>();
    private final com.google.mlkit.vision.barcode.BarcodeScanner scanner;
    
    public BarcodeScanner(BarcodeScannerOptions options) {
        scanner = BarcodeScanning.getClient(options);
    }
    
    public final void scan(InputImage image, BarcodeScanCallbacks barcodeScanCallbacks) {
        Map<String, Integer> map = counts;
        Task<List<Barcode>> task = scanner.process(image);
        // These two listeners are built without a counts map. That works only because they are
        // registered for completion and failure, where the map is never read.
        task.addOnCompleteListener(new ScanListener(barcodeScanCallbacks));
        task.addOnFailureListener(new ScanListener(barcodeScanCallbacks));
        ScanListener frameCallback = new ScanListener(barcodeScanCallbacks, map, MAX_RESULTS);
        // The success callback is given the main-thread executor, so the shared counts map is read
        // and updated there.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, frameCallback);
    }
    
    @Override
    public final String getLogTagPrefix() {
        return "BarcodeScanner";
    }
}
