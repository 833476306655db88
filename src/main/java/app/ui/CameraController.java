/*
 * Holds state for several unrelated jobs, chosen by which constructor runs: a React promise
 * awaiting a picker dialog, the inputs of one capture, zoom tracking backed by live data, or
 * exposure state. Its fields are typed as Object and each constructor fills them with different
 * objects, so every reader casts them according to the role that constructor gave them.
 * cancelPending and observeState each assume a particular set of fields is already in place.
 * Static helpers pick a zoom implementation from camera characteristics, search a view tree depth
 * first, and test the device maker and model.
 */
package app.ui;

import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraControl;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import builders.TimePickerBuilder;

import callbacks.ResultCallback;

import camera.CameraControlImpl;
import camera.CameraListener;
import camera.RatioZoomImpl;
import camera.ZoomImpl;
import camera.ZoomListener;
import camera.ZoomState;

import capture.CaptureHandler;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.material.datepicker.d0;
import com.google.firebase.messaging.v_2;

import compat.CharacteristicsCompat;

import events.EventHandler;
import events.EventOptions;

import executors.CameraExecutor;

import exposure.ExposureState;

import java.io.File;

import output.OutputOptions;

import runtime.Preconditions;

import state.ZoomSnapshot;

import app.events.TaskRunnable;

import util.Logger;

import wrappers.DatePickerWrapper;

public final class CameraController {
    /**
     * DismissListener casts promise to Promise and context to ReactApplicationContext, which
     * matches what the picker constructors store.
     */
    public final Object host;
    public final Object promise;
    public final Object context;
    public Object pendingOp;
    public Object future;
    /**
     * Marks the promise as settled; DismissListener checks it first and sets it after resolving,
     * so a dialog settles the promise at most once.
     */
    public boolean resolved;

    public CameraController(ReactApplicationContext reactApplicationContext, EventOptions eventOptions) {
        this.host = new EventHandler(this);
        // Both the handler and this runnable receive the controller before promise and context are
        // assigned.
        this.future = new TaskRunnable(3, this);
        this.resolved = false;
        this.promise = reactApplicationContext;
        this.context = eventOptions;
    }

    /**
     * Stores each argument as given with no null checks; the file ends up in future and the output
     * options in pendingOp.
     */
    public CameraController(boolean resolved, MediaActionSound sound, CaptureHandler captureHandler, ResultCallback resultCallback, File file, OutputOptions outputOptions) {
        this.resolved = resolved;
        this.host = sound;
        this.promise = captureHandler;
        this.context = resultCallback;
        this.future = file;
        this.pendingOp = outputOptions;
    }

    // Variant 1 prepares a time picker builder, any other variant a date picker wrapper.
    public CameraController(Bundle arguments, Promise promise, FragmentManager fragmentManager, ReactApplicationContext reactApplicationContext, int variant) {
        switch (variant) {
            case 1:
                {
                    // A null promise or fragment manager fails here; the fragment manager is only
                    // checked, never stored.
                    Preconditions.checkNotNullParameter(promise, "promise");
                    Preconditions.checkNotNullParameter(fragmentManager, "fragmentManager");
                    this.host = arguments;
                    this.promise = promise;
                    this.context = reactApplicationContext;
                    TimePickerBuilder builder = new TimePickerBuilder();
                    builder.model = new com.google.android.material.timepicker.l_2(0);
                    this.pendingOp = builder;
                    return;
                }
            default:
                Preconditions.checkNotNullParameter(promise, "promise");
                Preconditions.checkNotNullParameter(fragmentManager, "fragmentManager");
                this.host = arguments;
                this.promise = promise;
                this.context = reactApplicationContext;
                this.pendingOp = new DatePickerWrapper(new d0());
                return;
        }
    }

    // Variant 4 sets up zoom state tracking, any other variant exposure state.
    public CameraController(CameraControlImpl cameraControl, CharacteristicsCompat characteristics, CameraExecutor executor, int variant) {
        switch (variant) {
            case 4:
                {
                    this.resolved = false;
                    // The listener is created first but registered last, so it is attached only
                    // after every field has been assigned.
                    ZoomListener zoomListener = new ZoomListener(this);
                    this.host = cameraControl;
                    this.promise = executor;
                    ZoomImpl zoomImpl = createZoomImpl(characteristics);
                    this.pendingOp = zoomImpl;
                    // Maximum is passed before minimum.
                    ZoomState zoomState = new ZoomState(zoomImpl.getMaxZoom(), zoomImpl.getMinZoom());
                    this.context = zoomState;
                    // The ratio starts at 1.0 before the first snapshot, so the live data's
                    // initial value carries that ratio.
                    zoomState.setZoomRatio(1.0f);
                    this.future = new MutableLiveData(ZoomSnapshot.of(zoomState));
                    cameraControl.addListener(zoomListener);
                    return;
                }
            default:
                this.resolved = false;
                this.host = cameraControl;
                // pendingOp and future stay null here, which cancelPending reads as nothing to
                // cancel.
                this.promise = new ExposureState(characteristics);
                this.context = executor;
                return;
        }
    }

    // Uses the zoom ratio range when the device reports one, otherwise falls back to v_2.
    public static ZoomImpl createZoomImpl(CharacteristicsCompat characteristics) {
        // CONTROL_ZOOM_RATIO_RANGE exists only from API 30, so older devices skip straight to the
        // fallback.
        if (Build.VERSION.SDK_INT >= 30) {
            Range range;
            try {
                range = (Range) characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            } catch (AssertionError error) {
                Logger.log("ZoomControl", "AssertionError, fail to get camera characteristic.", error);
                range = null;
            }
            // Only the presence of a range matters; its bounds are not read here.
            if (range != null) {
                return new RatioZoomImpl(characteristics);
            }
        }
        v_2 fallback = new v_2();
        fallback.b = null;
        fallback.d = null;
        fallback.a = characteristics;
        return fallback;
    }

    /**
     * Pre-order depth-first search: the view itself is tested before its children, and children
     * are tried in index order, so the first match wins. For example, a root that matches is
     * returned without visiting its children, and a non-matching leaf returns null.
     */
    public static View findMatchingView(View view, TextMatchFilter textMatchFilter) {
        if (((Boolean) textMatchFilter.invoke(view)).booleanValue()) {
            return view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = viewGroup.getChildAt(index);
            Preconditions.checkNotNullExpressionValue(childAt, "getChildAt(...)");
            View findMatchingView = findMatchingView(childAt, textMatchFilter);
            if (findMatchingView != null) {
                return findMatchingView;
            }
        }
        return null;
    }

    /**
     * The manufacturer must match exactly, case included, and the model must start with one of two
     * prefixes; for example, model KF123 passes and kf123 does not.
     */
    public static boolean isAmazonTablet() {
        if (Build.MANUFACTURER.equals("Amazon")) {
            String str = Build.MODEL;
            if (str.startsWith("AF") || str.startsWith("KF")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails any outstanding completer with OperationCanceledException, then detaches the listener;
     * both fields are cleared, so a second call does nothing.
     */
    public void cancelPending() {
        androidx.concurrent.futures.b completer = (androidx.concurrent.futures.b) this.future;
        if (completer != null) {
            completer.d(new CameraControl.OperationCanceledException("Cancelled by another setExposureCompensationIndex()"));
            this.future = null;
        }
        CameraListener listener = (CameraListener) this.pendingOp;
        if (listener != null) {
            ((CameraControlImpl) this.host).removeListener(listener);
            this.pendingOp = null;
        }
    }

    public void observeState(ZoomSnapshot snapshot) {
        MutableLiveData liveData = (MutableLiveData) this.future;
        // LiveData allows setValue only on the main thread; other threads use postValue, which
        // delivers later and keeps only the last value posted before the main thread runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(snapshot);
            return;
        }
        liveData.postValue(snapshot);
    }
}
