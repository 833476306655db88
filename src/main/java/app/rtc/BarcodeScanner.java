package app.rtc;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;
import com.dorvano.roots.BaseLoggable;

import app.core.FrameCallback;

import java.util.HashMap;
import java.util.Map;

import jg.i_2;

import yf.wb_2;

public final class BarcodeScanner extends BaseLoggable {
    
    private static final int MAX_RESULTS = 5;
    
    /**
     * One map for each scanner instance. Every scan hands this same map to its FrameCallback, so
     * its entries last across scans.
     */
    private final Map<String, Integer> counts = new HashMap<>();
    private final fk.a_2 scanner;
    
    public BarcodeScanner(fk.c_2 options) {
        scanner = wb_2.a(options);
    }
    
    /**
     * Each scan attaches new ScanListener instances and a new FrameCallback, but they all share
     * the single counts map.
     */
    public final void scan(kk.a_2 image, BarcodeScanCallbacks barcodeScanCallbacks) {
        Map<String, Integer> map = counts;
        jg.n_2 task = ((jk.c_2) scanner).m(image);
        task.k(new ScanListener(barcodeScanCallbacks));
        task.l(new ScanListener(barcodeScanCallbacks));
        FrameCallback frameCallback = new FrameCallback(barcodeScanCallbacks, 6, map);
        task.c(i_2.a, frameCallback);
    }
    
    @Override
    public final String getLogTagPrefix() {
        return "BarcodeScanner";
    }
}
