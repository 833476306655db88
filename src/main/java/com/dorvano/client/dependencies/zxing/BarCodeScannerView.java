/*
 * Runs one barcode scanning session inside a FrameLayout. startScanning creates a CameraManager
 * and shares it with the overlay view and the ambient light manager. It then opens the camera
 * driver and builds a BarCodeScannerHandler, which reports back through the Listener methods
 * below. Each decoded result is stored and passed to this view's listener, and a preview restart
 * is scheduled one second later. stopScanning tears down the handler first, then the ambient light
 * manager, then the camera. The constructor marks the surface as created, so the camera is
 * normally set up straight from startScanning.
 */
package com.dorvano.client.dependencies.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dorvano.client.dependencies.zxing.camera.CameraManager;
import com.dorvano.logs.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.IOException;
import java.util.Collection;

public class BarCodeScannerView extends FrameLayout
        implements BarCodeScannerHandler.Listener {

    // region Properties

    private Collection<BarcodeFormat> _barcodeFormats = null;

    protected Collection<BarcodeFormat> getBarcodeFormats() {
        return _barcodeFormats;
    }

    private void setBarcodeFormats(Collection<BarcodeFormat> barcodeFormats) {
        this._barcodeFormats = barcodeFormats;
    }

    private AmbientLightManager _ambientLightManager;

    protected AmbientLightManager getAmbientLightManager() {
        return _ambientLightManager;
    }

    /**
     * Exists only between startScanning and stopScanning. setUpCamera reads it without a null
     * check.
     */
    private CameraManager _cameraManager = null;

    protected CameraManager getCameraManager() {
        return _cameraManager;
    }

    protected void setCameraManager(CameraManager cameraManager) {
        this._cameraManager = cameraManager;
    }

    /**
     * Null until setUpCamera opens the driver, and set back to null by stopScanning.
     */
    private BarCodeScannerHandler _barCodeScannerHandler = null;

    protected BarCodeScannerHandler getBarCodeScannerHandler() {
        return _barCodeScannerHandler;
    }

    private void setBarCodeScannerHandler(
            BarCodeScannerHandler barCodeScannerHandler) {
        this._barCodeScannerHandler = barCodeScannerHandler;
    }

    private Result _lastResult = null;

    public Result getLastResult() {
        return _lastResult;
    }

    /**
     * Compares by reference, so the same Result object is not reported twice, but a new object
     * with equal content is reported again.
     */
    protected void setLastResult(Result result) {

        if (_lastResult == result) return;

        this._lastResult = result;

        Listener listener = getListener();
        if (listener != null) listener.onResult(this, _lastResult);
    }

    private Listener _listener = null;

    public Listener getListener() {
        return _listener;
    }

    public void setListener(Listener listener) {
        this._listener = listener;
    }

    private ScannerOverlayView _overlayView;

    protected ScannerOverlayView getOverlayView() {
        return _overlayView;
    }

    /**
     * Only a flag; startScanning and stopScanning do the camera work.
     */
    private boolean _scanning = false;

    public boolean isScanning() {
        return _scanning;
    }

    protected void setScanning(boolean scanning) {
        if (_scanning == scanning) return;

        Logger.logDebug(this, "setScanning (scanning = '" + scanning + "')");

        this._scanning = scanning;
    }

    private boolean _surfaceCreated = false;

    protected boolean isSurfaceCreated() {
        return _surfaceCreated;
    }

    /**
     * A change to true while scanning sets up the camera, for the case where scanning started
     * before the surface existed.
     */
    private void setSurfaceCreated(boolean surfaceCreated) {

        if (_surfaceCreated == surfaceCreated) return;

        Logger.logDebug(this,
                "setSurfaceCreated (surfaceCreated = '" + surfaceCreated + "')");

        this._surfaceCreated = surfaceCreated;

        if (surfaceCreated && isScanning()) {
            setUpCamera();
        }
    }

    // endregion

    // region Lifecycle - Creation & Destruction

    public BarCodeScannerView(Context context) {
        super(context);
        // The overlay fills the whole layout with no gravity.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);

        _ambientLightManager = new AmbientLightManager(context);

        _overlayView = new ScannerOverlayView(context);
        _overlayView.setLayoutParams(layoutParams);
        addView(_overlayView);

        // Manually set 'surfaceCreated' to true
        setSurfaceCreated(true);
    }

    @Override
    protected void finalize() throws Throwable {
        Logger.logDebug(this, "finalize");

        super.finalize();

        setSurfaceCreated(false);
    }

    /**
     * Must run while a session holds a CameraManager. If the driver is already open, it warns and
     * returns without making a second handler. If opening fails, it logs the error and leaves no
     * handler, so nothing is decoded until scanning is restarted.
     */
    protected void setUpCamera() {
        CameraManager cameraManager = getCameraManager();
        if (cameraManager.isOpen()) {
            Logger.logWarning(this,
                    "'setUpCamera' called while camera was already open! Aborting operation..");
            return;
        }

        try {
            cameraManager.openDriver();
        } catch (IOException exception) {
            Logger.logError(this,
                    "Failed to open up camera driver.",
                    exception);
            return;
        }

        // Decoding is driven by this handler, which gets the session's formats and camera manager
        // and calls back into this view.
        BarCodeScannerHandler barCodeScannerHandler = new
                BarCodeScannerHandler(getContext(),
                this,
                getBarcodeFormats(),
                null,
                null,
                getCameraManager());
        setBarCodeScannerHandler(barCodeScannerHandler);
    }

    // endregion

    // region Scanning Interface

    public void startScanning() {
        // Passes -1 as the manual camera id and no format list.
        startScanning(-1);
    }

    public void startScanning(int manualCameraId) {
        startScanning(manualCameraId, null);
    }

    public void startScanning(int manualCameraId,
                              Collection<BarcodeFormat> barcodeFormats) {

        // Calls made while already scanning are ignored, so a new camera id or format list needs
        // stopScanning first.
        if (isScanning()) return;

        setScanning(true);
        setBarcodeFormats(barcodeFormats);

        // Each session gets a new CameraManager, which the overlay and the ambient light manager
        // also use.
        CameraManager cameraManager = new CameraManager(getContext());
        cameraManager.setManualCameraId(manualCameraId);
        setCameraManager(cameraManager);
        getOverlayView().setCameraManager(cameraManager);

        getAmbientLightManager().start(cameraManager);

        // The constructor sets the surface flag, so this usually opens the camera at once.
        if (isSurfaceCreated()) setUpCamera();
    }

    public void stopScanning() {

        if (isScanning() == false) return;

        // The flag is cleared first, so a second call returns early.
        setScanning(false);

        // Stop & release the handler
        BarCodeScannerHandler barCodeScannerHandler =
                getBarCodeScannerHandler();
        if (barCodeScannerHandler != null) {
            // The handler is stopped before the camera driver is closed below, so decoding ends
            // before its camera does.
            barCodeScannerHandler.quitSynchronously();
            setBarCodeScannerHandler(null);
        }

        // Stop & release the ambient light manager
        getAmbientLightManager().stop();

        // Stop & release the camera
        CameraManager cameraManager = getCameraManager();
        if (cameraManager != null) {
            cameraManager.closeDriver();
            setCameraManager(null);
        }
    }

    // endregion

    // region BarCodeScannerHandler.Listener Implementation

    @Override
    public void drawOverlay(BarCodeScannerHandler barCodeScannerHandler) {
        // Redraws the overlay when the handler asks for it.
        getOverlayView().draw();
    }

    @Override
    public void foundPossibleResultPoint(
            BarCodeScannerHandler barCodeScannerHandler, ResultPoint point) {
        // The overlay collects candidate points reported during decoding.
        getOverlayView().addPossibleResultPoint(point);
    }

    @Override
    public void handleDecode(BarCodeScannerHandler barCodeScannerHandler,
                             Result result,
                             Bitmap barcode,
                             float scaleFactor) {
        Logger.logDebug(this, "handleDecode");

        // A null result is not stored, but the preview restart below is still scheduled.
        if (result != null) {
            setLastResult(result);
        }

        // Sends RESTART_PREVIEW after 1000 ms, so scanning resumes one second after each decode.
        barCodeScannerHandler.sendEmptyMessageDelayed(Constants.Messages.RESTART_PREVIEW, 1000L);

    }

    // endregion

    // region Delegate Interface

    public interface Listener {
        void onResult(BarCodeScannerView barCodeScannerView, Result result);
    }

    // endregion

}
