/*
 * Hosts a BarCodeScannerView as its root view and passes that view's decoded results to its own
 * Listener. The _scanning flag records the state the caller asked for. startScanning and
 * stopScanning change the flag, but they drive the view's camera only while the fragment is
 * resumed. onPause stops the view and onResume restarts it according to the flag, which is left
 * unchanged, so scanning comes back after a pause. A change in screen orientation restarts an
 * active scan.
 */
package com.dorvano.client.dependencies.zxing;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.R;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppFragment;
import com.google.zxing.Result;

public class BarCodeScannerFragment extends AppFragment
        implements BarCodeScannerView.Listener {

    // region Properties

    private int _lastOrientation = 0;

    /**
     * Starts at 0, the value of Configuration.ORIENTATION_UNDEFINED, so the first change to a
     * defined orientation counts as a change.
     */
    protected int getLastOrientation() {
        return _lastOrientation;
    }

    protected void setLastOrientation(int lastOrientation) {
        _lastOrientation = lastOrientation;
    }

    /**
     * Null before onCreateView, after the view is destroyed, or when the root view is some other
     * type.
     */
    public BarCodeScannerView getBarCodeScannerView() {
        View view = getView();
        if ((view instanceof BarCodeScannerView) == false) {
            return null;
        }

        return (BarCodeScannerView) view;
    }

    public Result getLastResult() {
        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        if (barCodeScannerView == null) return null;

        return barCodeScannerView.getLastResult();
    }

    private Listener _listener = null;

    public Listener getListener() {
        return _listener;
    }

    public void setListener(Listener listener) {
        this._listener = listener;
    }

    private boolean _scanning = false;

    public boolean isScanning() {
        return _scanning;
    }

    /**
     * When the fragment is not resumed, only the flag changes, and onResume applies it later.
     */
    protected void setScanning(boolean scanning) {
        if (_scanning == scanning) {
            return;
        }

        Logger.logDebug(getLogTag(),
                "setScanning (scanning = '" + scanning + "')");
        this._scanning = scanning;

        if (isResumed() == false)
            return;

        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        if (barCodeScannerView != null) {
            if (scanning) {
                barCodeScannerView.startScanning();
            } else {
                barCodeScannerView.stopScanning();
            }
        }
    }

    // endregion

    // region Lifecycle - Creation & Destruction

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readAgain false writes the scanner's default preference values only if they have not
        // been applied before, so values already stored are kept.
        PreferenceManager
                .setDefaultValues(getContext(), R.xml.zxing_preferences, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        BarCodeScannerView barCodeScannerView =
                new BarCodeScannerView(getContext());
        // The fragment registers as the view's listener so that view results are passed on through
        // onResult.
        barCodeScannerView.setListener(this);
        return barCodeScannerView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clean up our Reference
        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        if (barCodeScannerView != null) {
            // Clearing the listener stops the torn-down view from calling back into this fragment.
            barCodeScannerView.setListener(null);
        }
    }

    // endregion

    // region Lifecycle - Configuration Changes


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int currentOrientation = newConfig.orientation;
        // Example: turning from portrait to landscape while scanning runs stopScanning and then
        // startScanning. When resumed, this closes the camera and sets it up again.
        if (currentOrientation != getLastOrientation()) {
            setLastOrientation(currentOrientation);

            if (isScanning()) {
                stopScanning();
                startScanning();
            }
        }
    }

    // endregion

    // region Lifecycle - Pausing & Resuming

    @Override
    public void onPause() {
        super.onPause();

        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        // Stops only the view; _scanning stays true, so onResume restarts the camera.
        if ((barCodeScannerView != null) && isScanning()) {
            barCodeScannerView.stopScanning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        if ((barCodeScannerView != null) && isScanning()) {
            barCodeScannerView.startScanning();
        }
    }

    // endregion

    // region Lifecycle - Start & Stop

    public void startScanning() {

        // Repeated calls do nothing, so setScanning runs only when the state changes.
        if (isScanning()) {
            return;
        }

        setScanning(true);
    }

    public void stopScanning() {

        if (isScanning() == false) {
            return;
        }

        setScanning(false);
    }

    // endregion

    // region BarCodeScannerView.Listener Implementation

    @Override
    public void onResult(BarCodeScannerView barCodeScannerView, Result result) {
        // Passes on the result with this fragment as the source. Results are dropped while no
        // listener is set.
        Listener listener = getListener();
        if (listener != null) listener.onResult(this, result);
    }

    // endregion

    // region Delegate Interface

    public interface Listener {
        void onResult(BarCodeScannerFragment barCodeScannerFragment,
                      Result result);
    }

    // endregion


}
