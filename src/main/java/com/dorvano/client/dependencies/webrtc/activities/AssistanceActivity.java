/*
 * Runs the customer side of a WebRTC remote assistance session as an Android activity.
 * readConfiguration validates the launch bundle, chooses a camera and builds the RtcClient;
 * setUpConnection then opens the connection, and setupFragments installs a
 * CustomerAssistanceHudFragment that later callbacks read and update. Remote protocol commands
 * (exposure, video format, toast) and connection events arrive through overridden callbacks, and
 * most of them hand the UI work to numbered runnables on the UI thread. Drawing requests become
 * native trackables, whose 3D models are loaded once and shared through the static
 * ModelCache.models map. Static helpers take the activity as an argument and change its private
 * tracker, scanner and calibration state.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.BandwidthParameters;
import com.dorvano.assistance.Capabilities;
import com.dorvano.assistance.CapabilitiesBuilder;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.DefaultRtcObserver;
import com.dorvano.assistance.MeetingState;
import com.dorvano.assistance.PercentFrameLayout;
import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.application.ClientConfiguration;
import com.dorvano.client.application.UiActionDispatcher;
import com.dorvano.client.databinding.VideoBindingBase;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.CaptureFormat;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.CustomerAssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.AgreementData;
import com.dorvano.data.Customer2;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.MessageDirection;
import com.dorvano.data.StringPair;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseApplication;
import com.dorvano.video.InputManager;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.dorvano.video.TrackerConfig;
import com.dorvano.video.backend.InputBackendTracker;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.DeviceModel;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import app.device.ReleaseGuard;
import app.dispatch.DeferredTask;
import commands.DrawingCommand;
import drawing.ModelCache;
import drawing.ModelReleaseGuard;
import errors.ErrorCode;
import errors.ErrorFactory;
import media.loader.ValueKey;
import app.dispatch3.LocationProvider;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.NativeLogger;
import app.rtc.BarcodeScanner;
import app.rtc.RtcClient;
import app.dispatch3.DispatchTask;
import text.StringFormatter;
import tracing.PerformanceTrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

/**
 * Abstract base for the customer assistance screen; the static helpers below work on an instance
 * passed in, so they can be called from outside without holding a reference to this class's
 * internals.
 */
public abstract class AssistanceActivity extends WebRtcActivity {
    /**
     * Shared by every instance and filled lazily by getAccentColor; once one activity has resolved
     * the color, later instances reuse it without touching resources.
     */
    private static Integer accentColor;
    private static Integer unusedColorCache;
    /**
     * Last calibration state sent to the remote side; setArCalibration compares against it so the
     * command goes out only on a real change.
     */
    private boolean arCalibrationEnabled;
    /**
     * Set by startArTracking and cleared by stopArTracking; immersePoint needs it non-null and
     * started, otherwise it fails the completion.
     */
    private InputBackendTracker arTracker;
    /**
     * Barcode scanner created by beginFrameRequest; while it is null, requestOneShotFrame returns
     * at once and its callback is never invoked. clearFrameRequest sets it back to null.
     */
    private BarcodeScanner frameRequest;
    private ActivityObserver activityObserver;
    /**
     * Checked and reset by startMeetingTimer when docking is active; if it is true, that method
     * clears it and runs UI action 16 before scheduling the timer.
     */
    private boolean dockedStreamHidden;
    /**
     * Camera index passed to InputManager.setActiveCamera in readConfiguration; starts at 1 and is
     * changed there only for known devices or when the back camera is requested.
     */
    private int preferredCamera = 1;
    /**
     * Read by updateZoom to choose between the fixed level 5.0 and the default-based level;
     * stopBarcodeScanning clears it and reapplies the zoom.
     */
    private boolean zoomEnabled = false;
    /**
     * Handed to InputManager.startARTracking as the tracker configuration; it holds the activity
     * through a WeakReference, so the tracker does not keep the activity reachable.
     */
    private final TrackerConfig frameCallback = new ArCalibrationController(this, new WeakReference<>(this));

    /**
     * The superclass constructor has run by this point, so getProtocolHandler already returns the
     * handler; the session is marked inactive until the assistance actually starts.
     */
    public AssistanceActivity() {
        getProtocolHandler().setSessionActive(false);
    }

    /**
     * Maps capabilities onto the HUD buttons: drawing is frozen unless both the local and the
     * remote side report drawShape, so local true and remote false still gives setFrozen(true).
     * The camera switch, privacy and LED flags each hide their button when they are false.
     */
    public static void updateControls(AssistanceActivity activity) {
        // The cast assumes the meeting fragment is the CustomerAssistanceHudFragment that
        // setupFragments installs; a null fragment simply skips the update.
        CustomerAssistanceHudFragment fragment = (CustomerAssistanceHudFragment) activity.superGetMeetingFragment();
        if (fragment != null) {
            Capabilities localFeatures = activity.getCapabilities();
            fragment.setFrozen(!localFeatures.getDrawShape() || !activity.getRemoteCapabilities().getDrawShape());
            fragment.setHideAuxButton(!localFeatures.getCameraSwitch());
            fragment.setHidden(!localFeatures.getPrivacy());
            fragment.setHideTorchButton(!localFeatures.getLed());
        }
    }

    /**
     * Tears down the current peer connection, packs the session details into an Intent and runs a
     * FinishBlock with it. The reconnect argument only goes to requestCallback, while the
     * reconnect extra comes from the activity's reconnectRequested field.
     */
    public static void restartMeeting(AssistanceActivity activity, String companyCode, String companyName, String operator, String firstName, String lastName, boolean reconnect) {
        // Clearing resumed means the next onResume or onResumeMeetingStarted takes its
        // first-resume path again and re-enables stats events.
        activity.resumed = false;
        if (activity.getPeerConnectionClient() != null) {
            // The client is closed before the reference is cleared, and the pending connection is
            // cleared with it, so nothing later reaches the closed client through either field.
            activity.getPeerConnectionClient().close();
            activity.superSetPeerConnectionClient(null);
            activity.setPendingConnection(null);
        }
        Intent intent = new Intent();
        // TextUtils.isEmpty is true for both null and "", so absent values leave their extra out
        // of the Intent entirely instead of storing an empty string.
        if (!TextUtils.isEmpty(companyCode)) {
            intent.putExtra("com.dorvano.client.companyCode", companyCode);
        }
        if (!TextUtils.isEmpty(companyName)) {
            intent.putExtra("com.dorvano.client.companyName", companyName);
        }
        if (!TextUtils.isEmpty(operator)) {
            intent.putExtra("com.dorvano.client.operator", operator);
        }
        if (!TextUtils.isEmpty(firstName)) {
            intent.putExtra("com.dorvano.client.firstName", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            intent.putExtra("com.dorvano.client.lastName", lastName);
        }
        // The paused and reconnect extras are only ever written as true; when a condition is false
        // the key is left out.
        if (activity.isPaused()) {
            intent.putExtra("com.dorvano.client.paused", true);
        }
        if (activity.reconnectRequested) {
            intent.putExtra("com.dorvano.client.reconnect", true);
        }
        RtcClient client = activity.getRtcClient();
        // The same block serves both paths below: the RTC client gets it as a callback, or it is
        // invoked here directly.
        FinishBlock block = new FinishBlock(activity, client, intent, 0);
        // Only an existing client on an activity that is not paused defers the block to
        // requestCallback; with no client, or while paused, block.b() runs at once on the calling
        // thread.
        if (client != null && !activity.isPaused()) {
            client.requestCallback(reconnect, block);
            return;
        }
        block.b();
    }

    /**
     * Starts native AR tracking with frameCallback and stores the tracker, then reports result
     * code 0 with no message and the success flag to the remote side.
     */
    public static void startArTracking(AssistanceActivity activity) {
        activity.arTracker = InputManager.startARTracking(activity.frameCallback);
        activity.getProtocolHandler().sendArModeResult(0, null, true);
    }

    /**
     * A new scanner for every barcode format replaces any earlier one before the frame request, so
     * requestOneShotFrame finds it non-null.
     */
    public static void beginFrameRequest(AssistanceActivity activity, CallbackHandler callback) {
        activity.frameRequest = new BarcodeScanner(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS).build());
        activity.requestOneShotFrame(callback);
    }

    public static void updateConnectionThreshold(AssistanceActivity activity, ConnectionQuality quality) {
        // The fragment is cast to the customer HUD type but used through AssistanceHudFragment;
        // only setBandwidthPercent is needed, and it receives the quality's threshold value as is.
        AssistanceHudFragment fragment = (CustomerAssistanceHudFragment) activity.superGetMeetingFragment();
        if (fragment != null) {
            fragment.setBandwidthPercent(quality.threshold);
        }
    }

    public static void stopArTracking(AssistanceActivity activity) {
        // The reference is cleared after stopping, so immersePoint fails from here on until
        // tracking is started again.
        InputManager.stopARTracking(activity.arTracker);
        activity.arTracker = null;
    }

    public static void clearFrameRequest(AssistanceActivity activity) {
        activity.frameRequest = null;
    }

    /**
     * Runs the base assistance handling first, then sends the current LED state as the "led"
     * command so the remote side matches the device torch.
     */
    public static void notifyAssistanceChanged(AssistanceActivity activity, AssistanceProtocolHandler handler, boolean active) {
        activity.superOnAssistanceChanged(handler, active);
        handler.sendCommand("led", activity.isLedEnabled(), false);
    }

    /**
     * A repeated value returns early: calling with true twice sends "arcalibrationon" once. The
     * command carries an empty JSON object as its payload.
     */
    public static void setArCalibration(AssistanceActivity activity, boolean enabled) {
        if (activity.arCalibrationEnabled == enabled) {
            return;
        }
        activity.arCalibrationEnabled = enabled;
        AssistanceProtocolHandler handler = activity.getProtocolHandler();
        handler.sendCommand(enabled ? "arcalibrationon" : "arcalibrationoff", new JSONObject(), false);
    }

    /**
     * Registers a one-shot frame callback that runs with the current scanner. DispatchBlock2 with
     * code 4 is built up front as the fallback and is also handed to the DeferredTask.
     */
    public final void requestOneShotFrame(CallbackHandler callback) {
        // The field is copied into a local, so clearFrameRequest running meanwhile cannot change
        // the scanner this request uses.
        BarcodeScanner reference = this.frameRequest;
        if (reference == null) {
            return;
        }
        // Only weak references reach the pending blocks, so a frame that arrives late does not
        // keep a finished activity reachable.
        WeakReference<AssistanceActivity> ref = new WeakReference<>(this);
        DispatchBlock2 fallback = new DispatchBlock2(ref, 4, callback);
        LogTagSupplier parent = getLogTag();
        try {
            InputManager.setOneShotFrameCallback(new DeferredTask(this, reference, callback, fallback, parent, 2));
        } catch (Throwable ignored) {
            AppLog.errorTagged(parent, "InputManager failed to set one-shot frame callback.");
            fallback.b();
        }
    }

    @Override
    public final void downloadImage(Blocks.Completion completion, String url) {
        completion.b(ErrorFactory.create(ErrorCode.FEATURE_UNSUPPORTED, "Download image not supported.", null), false);
    }

    @Override
    public final DrawingCommand createArrow(Geometry.Point head, Geometry.Point tail) {
        return createArrowModel(head, tail);
    }

    @Override
    public final boolean isFrontCameraFrozen() {
        return getShareMode() == ShareMode.FREEZE || (!isCameraBusy() && (DeviceModel.isKnownDevice || InputManager.getActiveOrPendingCamera() != 1));
    }

    @Override
    public final boolean onBackPressedHandled() {
        startMeetingTimer(false);
        return true;
    }

    @Override
    public final void onModeChanged(ShareMode mode, boolean supported) {
        super.onModeChanged(mode, supported);
        if (mode == ShareMode.FREEZE) {
            runOnUiThread(() -> InputManager.setCameraFreezeFrame(supported));
        } else if (mode == ShareMode.AUGMENTED_REALITY && supported && !isArActive()) {
            runOnUiThread(new CallActionRunnable(this, 12));
        }
    }

    @Override
    public final boolean isTrackingAllowed() {
        return true;
    }

    @Override
    public final DrawingCommand createSymbol(Geometry.Point anchor, float height, int symbolId) {
        return createSymbolModel(anchor, height, symbolId);
    }

    @Override
    public final void onViewSizeChanged(int width, int height) {
        super.onViewSizeChanged(width, height);
        PeerConnectionClient client = getPeerConnectionClient();
        if (client != null) {
            client.createLocalOffer();
        }
    }

    @Override
    public final void setupFragments() {
        super.setupFragments();
        VideoBindingBase binding = getVideoBinding();
        if (binding != null) {
            AssistanceStatus status = this.assistanceStatus;
            SpeechController speech = this.speechController;
            AssistanceHudFragment fragment = new CustomerAssistanceHudFragment(status, speech);
            fragment.registerListeners();
            setMeetingFragment(fragment);
            fragment.setHost(this);
            fragment.addObserver(this);
            View container = binding.tertiaryFrame;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(container.getId(), fragment, null);
            // FragmentTransaction.commit schedules the change instead of running it at once, so
            // the fragment is attached later even though getMeetingFragment already returns it.
            transaction.commit();
        }
        VideoBindingBase focusBinding = getVideoBinding();
        if (focusBinding != null) {
            View focusView = focusBinding.tertiaryFrame;
            int width = focusView.getWidth();
            int height = focusView.getHeight();
            // Before the first layout the frame can report 0 by 0, so the ratio is skipped to
            // avoid dividing by zero; onLayoutChanged sets it later. Example: 1280 by 720 gives
            // about 1.78.
            if (width > 0 && height > 0) {
                this.assistanceStatus.setViewportRatio((float) width / height);
            }
        }
    }

    @Override
    public final void onCameraSwitched() {
        runOnUiThread(new CallActionRunnable(this, 10));
    }

    @Override
    public final DrawingCommand createMark(Geometry.Point anchor) {
        return createMarkModel(anchor, 18.0F);
    }

    @Override
    public final void onMeetingTimeUpdated() {
        runOnUiThread(new ActivityActionTask(this, 21));
        long duration = System.currentTimeMillis() - getMeetingStartTime();
        runOnUiThread(new CallEventTask(this, duration, 0));
    }

    @Override
    public final void onResumeMeetingStarted() {
        super.onResumeMeetingStarted();
        if (resumed) {
            return;
        }
        resumed = true;
        if (getPeerConnectionClient() != null) {
            getPeerConnectionClient().enableStatsEvents(true);
        }
    }

    @Override
    public final void startBarcodeScanning() {
        AtomicBoolean handled = new AtomicBoolean(false);
        WeakReference<AssistanceActivity> ref = new WeakReference<>(this);
        CallbackHandler callback = new CallbackHandler(handled, 10, ref);
        int activeCamera = InputManager.getActiveCamera();
        // The active camera is kept when it is not -1 and either the device is the one model named
        // here or the camera is not 1; otherwise 0 is used. Examples: 2 stays 2, 1 on other
        // devices becomes 0, and -1 becomes 0 on every device.
        InputManager.setActiveCamera((DeviceModel.current == DeviceModel.EPSON_BOIC400 || activeCamera != 1) && activeCamera != -1 ? activeCamera : 0,
                new AssistanceCallback(this, ref, activeCamera, callback));
    }

    @Override
    public final void onStatsReady(RTCStatsReport report) {
        if (report != null) {
            Iterator<RTCStats> iterator = report.getStatsMap().values().iterator();
            RTCStats stats;
            // Find the succeeded candidate pair, if any.
            do {
                if (!iterator.hasNext()) {
                    stats = null;
                    break;
                }
                stats = iterator.next();
            } while (!"candidate-pair".equals(stats.getType()) || !"succeeded".equals(stats.getMembers().get("state")));
            Utilities.i(stats, new ConnectionStartOrStatsBlock(this, 1), null);
        }
    }

    @Override
    public final void onMeetingPaused() {
        runOnUiThread(new CallActionRunnable(this, 8));
    }

    @Override
    public final void onConnectionError(int code, String message) {
        super.onConnectionError(code, message);
        runOnUiThread(new ErrorTask(0, this, message));
    }

    @Override
    public final Integer getAccentColor() {
        Integer color = AssistanceActivity.accentColor;
        if (color == null) {
            Integer cachedColor;
            synchronized (this) {
                cachedColor = AssistanceActivity.accentColor;
                if (cachedColor == null) {
                    Resources resources = getResources();
                    // Without resources, null is returned and the field stays null, so the next
                    // call tries again.
                    if (resources != null) {
                        cachedColor = resources.getColor(R.color.ActyGreen, null);
                        AssistanceActivity.accentColor = cachedColor;
                    }
                }
            }
            return cachedColor;
        }
        return color;
    }

    @Override
    public final void onQualityChanged(AssistanceProtocolHandler handler, ConnectionQuality quality) {
        super.onQualityChanged(handler, quality);
        onRemoteStateUpdated(quality);
    }

    @Override
    public final void stopBarcodeScanning() {
        if (zoomEnabled) {
            zoomEnabled = false;
            updateZoom();
        }
        if (InputManager.isBarcodeScannerSupported()) {
            InputManager.barcodeScannerStop();
        } else {
            MainThreadHandlers.runOnMainThread(new CallActionRunnable(this, 14));
        }
        InputManager.enableBarcodeOverlay(false);
        runOnUiThread(new CallActionRunnable(this, 15));
    }

    @Override
    public final void startArMode(AssistanceProtocolHandler handler, boolean enabled) {
        ShareMode mode = ShareMode.AUGMENTED_REALITY;
        if (!tryStartMode(mode, enabled)) {
            if (isModeSupported(mode)) {
                handler.sendArModeResult(2, "Failed to start augmented reality.", false);
                return;
            }
            handler.sendArModeResult(3, "Augmented reality not supported on current camera.", false);
        }
    }

    @Override
    public final void onRemoteVideoReady() {
        if (resumed && getPeerConnectionClient() != null) {
            runOnUiThread(new CallActionRunnable(this, 9));
        }
    }

    @Override
    public final void createAnchor3D(Geometry.Point anchor, Blocks.Completion completion) {
        DrawingCommand command = createTrackable(anchor, 2, 256, 0L);
        if (command != null) {
            completion.c(command);
        } else {
            completion.b(new com.syvonia.jfkit.data.Error(1, getErrorDomain(), "Failed to prepare anchor 3D.", null), false);
        }
    }

    @Override
    public final void onSessionEnded() {
        runOnUiThread(new ActivityActionTask(this, 10));
        runOnUiThread(new CallActionRunnable(this, 13));
    }

    @Override
    public final DrawingCommand createImage(Geometry.Rect bounding, int resourceId) {
        return createImageModel(bounding, resourceId);
    }

    @Override
    public final void onConnectionUpdated() {
        runOnUiThread(new CallActionRunnable(this, 11));
    }

    @Override
    public final void captureFrame(int size, Blocks.Completion completion) {
        int width = size <= 0 ? InputManager.getFrameWidth() : size;
        int height = size <= 0 ? InputManager.getFrameHeight() : size;
        // The same "maxSize = '...'" text goes to the log blocks of both picture state steps and
        // of the capture step.
        String message = StringFormatter.wrap(size, "maxSize = '", "'");
        LogTagSupplier parent = getLogTag();
        // The single-element array is handed to both the capture block and the completion block,
        // so they share one slot for the frame result.
        String[] frame = new String[]{null};
        WeakReference<AssistanceActivity> ref = new WeakReference<>(this);
        setCapturing(false);
        BlockOperation prepareOperation = new BlockOperation(new PictureStateBlock(0, parent, message, ref));
        // The array is created before its operation, so CaptureJpegBlock can reach the
        // AsynchronousBlockOperation that wraps it even though that object is built after the
        // block.
        AsynchronousBlockOperation[] jpgBlock = new AsynchronousBlockOperation[]{null};
        jpgBlock[0] = new AsynchronousBlockOperation(new CaptureJpegBlock(ref, width, height, jpgBlock, parent, message, frame));
        BlockOperation restoreOperation = new BlockOperation(new PictureStateBlock(1, parent, message, ref));
        BlockOperation completionOperation = new BlockOperation(new DispatchBlock2(frame, 2, completion));
        // The list order is the order the steps are meant to run in: state 0, capture, state 1,
        // completion.
        ArrayList operations = new ArrayList<>();
        operations.add(prepareOperation);
        operations.add(jpgBlock[0]);
        operations.add(restoreOperation);
        operations.add(completionOperation);
        OperationQueue queue = getOperationQueue();
        // queue.g() is called on the activity's operation queue before the four operations are
        // passed to queue.f.
        queue.g();
        queue.f(operations, false);
    }

    @Override
    public final boolean toggleTorch(boolean enabled) {
        return InputManager.toggleTorch(enabled);
    }

    @Override
    public final void onMeetingStarted(String meetingId) {
        AppLog.infoTagged(this, "WEBRTC Meeting started.");
        CustomerAssistanceHudFragment fragment = (CustomerAssistanceHudFragment) super.getMeetingFragment();
        if (fragment != null) {
            fragment.setMeetingStarted(true);
        }
        AppLog.infoTagged(this, "WEBRTC Meeting status changed. Rejuvenating RTC connection.");
        runOnUiThread(new CallActionRunnable(this, 2));
        postDelayed(new CallActionRunnable(this, 0), 200L);
    }

    @Override
    public final AssistanceHudFragment getMeetingFragment() {
        return (CustomerAssistanceHudFragment) super.getMeetingFragment();
    }

    @Override
    public final DrawingCommand createSymbol2(Geometry.Point anchor, float height, int symbolId) {
        return createSymbolModel(anchor, height, symbolId);
    }

    @Override
    public final DrawingCommand createMark(Geometry.Point anchor, float height) {
        return createMarkModel(anchor, height);
    }

    @Override
    public final boolean readConfiguration(Bundle args) {
        if (!super.readConfiguration(args)) {
            return false;
        }
        ErrorInfo information = (ErrorInfo) args.getParcelable("com.dorvano.client.configuration");
        if (information == null || information.callConfig == null) {
            AppLog.errorTagged(this, "Incorrect configuration in intent!");
            return false;
        }
        final String assistanceId = information.assistanceId;
        if (TextUtils.isEmpty(assistanceId)) {
            AppLog.errorTagged(this, "Incorrect assistance ID in configuration!");
            return false;
        }
        if (DeviceModel.isKnownDevice) {
            // A known device uses the last camera index, e.g. 3 cameras give 2; a count of 0 would
            // give -1. Unknown devices switch to 0 only when useBackCamera is set and otherwise
            // keep 1.
            preferredCamera = InputManager.getCameraCount() - 1;
        } else if (args.getBoolean("com.dorvano.client.useBackCamera")) {
            preferredCamera = 0;
        }
        AppLog.infoTagged(this, "setting preferred camera: " + preferredCamera);
        InputManager.setActiveCamera(preferredCamera, new UiActionDispatcher(11));
        setAssistanceId(assistanceId);
        applyConfiguration(information);
        String clientId = getClientId();
        // A missing client ID becomes an empty string before it reaches RtcClient.
        String safeClientId = clientId == null ? "" : clientId;
        WeakReference<AssistanceActivity> reference = new WeakReference<>(this);
        // The two callbacks, codes 7 and 8, hold the activity only weakly, and the last
        // constructor argument is null.
        setRtcClient(new RtcClient(safeClientId, this, new DefaultRtcObserver(), new ActivityWeakCallback(reference, 7), new ActivityWeakCallback(reference, 8), null));
        return true;
    }

    @Override
    public final void updateZoom() {
        if (zoomEnabled) {
            InputManager.setCameraZoomLevel(5.0F);
        } else {
            float zoom = zoomEnabled ? 1.0F : defaultZoom;
            InputManager.setCameraZoomLevel(zoom * 4.0F + 1.0F);
        }
    }

    @Override
    public final DrawingCommand createText(DrawingCommand trackable, String text, Integer color) {
        updateTextModel(trackable, text, color);
        return trackable;
    }

    @Override
    public final void showStatusText(String text) {
        runOnUiThread(() -> showStatus(this, text));
    }

    @Override
    public final void onCameraStopped() {
        runOnUiThread(new CallActionRunnable(this, 7));
    }

    @Override
    public final void onRemoteCommand(String command, String parameters) {
        super.onRemoteCommand(command, parameters);
        if (command.equalsIgnoreCase("exposure")) {
            // The remote value is clamped to the range 0 to 100 before it is compared and stored. A
            // non-numeric parameter makes parseFloat throw.
            float exposure = Math.min(Math.max(Float.parseFloat(parameters), 0.0F), 100.0F);
            // The value is applied only when it differs from the stored percentage; the camera
            // gets it as a fraction, e.g. 75 becomes 0.75.
            if (exposurePercent != exposure) {
                AppLog.debugTagged(this, "Setting capture exposure percentage to '" + exposure + "'.");
                exposurePercent = exposure;
                InputManager.setCameraExposure(exposure / 100.0F);
            }
        } else if (command.equalsIgnoreCase("videoParm")) {
            JSONObject data = null;
            try {
                data = new JSONObject(parameters);
            } catch (JSONException ignored) {
                AppLog.errorTagged(this, "Failed to read JSON data from the remote command 'videoParm'.");
            }
            if (data != null) {
                int width = JsonUtils.optIntOrDefault("width", data);
                int height = JsonUtils.optIntOrDefault("height", data);
                final PeerConnectionClient client = getPeerConnectionClient();
                if (client != null) {
                    // The new format takes the remote width and height but keeps the framerate of
                    // the current capture format, e.g. 640 by 480 at 30 stays at 30.
                    int bitrate = client.getCaptureFormat().framerate;
                    client.setPreferredFormat(new CaptureFormat(width, height, bitrate));
                }
            }
        } else if (command.equalsIgnoreCase("toast")) {
            JSONObject data = null;
            try {
                data = new JSONObject(parameters);
            } catch (JSONException ignored) {
                AppLog.errorTagged(this, "Failed to read JSON data from the remote command 'message'.");
            }
            if (data != null) {
                String message = JsonUtils.getStringOrDefault(data, "text", null);
                Double time = JsonUtils.getDoubleOrNull("time", data);
                // A missing "time" field gives a duration of 5.0; an empty or missing text skips
                // the toast entirely.
                double duration = time != null ? time : 5.0;
                if (!TextUtils.isEmpty(message)) {
                    WeakReference<AssistanceActivity> reference = new WeakReference<>(this);
                    // The status block is passed to the main operation queue's e method and holds
                    // the activity only weakly.
                    getMainOperationQueue().e(new StatusTextBlock(reference, message, duration, 0));
                }
            }
        }
    }

    @Override
    public final void onRecordingChanged(boolean active) {
        MainThreadHandlers.runOnMainThread(new FlagTask(this, active, 1));
        PeerConnectionClient client = getPeerConnectionClient();
        if (client != null) {
            if (active) {
                client.enableStatsEvents(true);
            } else {
                client.createLocalAnswer();
            }
        }
    }

    @Override
    public final void saveChatMessage(String message) {
        String text = message.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Company company = PersistenceHelper.getDefaultCompany();
        if (company == null) {
            return;
        }
        String customerId;
        // A logged-in customer supplies its code; otherwise the stored "default_customer" string
        // is used, and a null from either path skips saving.
        if (PersistenceHelper.isCustomerLoggedIn()) {
            Customer2 customer = PersistenceHelper.getDefaultCustomer();
            customerId = customer != null ? customer.code : null;
        } else {
            customerId = StorageManager.getString("default_customer");
        }
        if (customerId != null) {
            String companyCode = company.code;
            Date date = new Date();
            AgreementData chatMessage = AgreementData.create(text);
            chatMessage.setDate(date);
            chatMessage.setCompanyCode(companyCode);
            // The room is keyed by the pair of company code and customer ID, so every message for
            // the same pair goes to one room.
            chatMessage.setRoomIdentifier(new StringPair(companyCode, customerId));
            // The message ID is built from the same Date that is stored on the message.
            chatMessage.setIdentifier(ChatRoomMessage.buildMessageId(date));
            ChatRoomsStore.upsertMessage(chatMessage, true, null);
        }
    }

    @Override
    public final void createPoint3D(Geometry.Point anchor, Blocks.Completion completion) {
        immersePoint(anchor, completion);
    }

    @Override
    public final TranslationLanguage getIncomingStyle(MessageDirection direction) {
        TranslationSettings settings = assistanceStatus.getTranslationSettings();
        if (direction == MessageDirection.INCOMING_FROM_EXPERT) {
            return settings.companyLanguage;
        }
        return settings.customerLanguage;
    }

    @Override
    public final void onLayoutChanged(PercentFrameLayout layout, boolean secondaryView, int w, int h, int rw, int rh) {
        super.onLayoutChanged(layout, secondaryView, w, h, rw, rh);
        VideoBindingBase binding = getVideoBinding();
        if (binding != null) {
            final View focusView = binding.tertiaryFrame;
            int width = focusView.getWidth();
            int height = focusView.getHeight();
            if (width > 0 && height > 0) {
                assistanceStatus.setViewportRatio((float) width / height);
            }
        }
    }

    @Override
    public final float getSampleAspectRatio() {
        return InputManager.getSAR();
    }

    @Override
    public final void onDockedChanged(boolean docked) {
        runOnUiThread(new FlagTask(this, docked, 0));
    }

    @Override
    public final DrawingCommand createLine3D(ArrayList<Geometry.Point> points) {
        return createLineModel(points);
    }

    @Override
    public final void onViewportRatioChanged(AssistanceStatus status, float ratio) {
        if (status == assistanceStatus) {
            getProtocolHandler().sendCommand("viewportratio", ratio, false);
        }
    }

    @Override
    public final void onHudModeChanged(AssistanceHudFragment fragment, ShareMode mode, boolean enabled) {
        super.onHudModeChanged(fragment, mode, enabled);
        if (isFreezePending()) {
            setFreezePending(false);
            getProtocolHandler().sendCommand("freezed", enabled, false);
        }
    }

    @Override
    public final void onSensorUpdate(float[] matrix, float fov, float sar) {}

    @Override
    public final void onIceCandidate(IceCandidate candidate) {
        runOnUiThread(new ActivityActionRunnable(this, 8, candidate));
    }

    @Override
    public final boolean isModeSupported(ShareMode mode) {
        if (mode == ShareMode.AUGMENTED_REALITY) {
            boolean arSupported = getCapabilities().getArSupported();
            boolean backCamera = InputManager.getActiveOrPendingCamera() == 0;
            if (!arSupported || !backCamera) {
                return false;
            }
        } else if (mode == ShareMode.FREEZE) {
            int camera = InputManager.getActiveOrPendingCamera();
            return !(DeviceModel.current != DeviceModel.EPSON_BOIC400 && camera == 1);
        }
        return true;
    }

    @Override
    public final DrawingCommand createArrow2(Geometry.Point head, Geometry.Point tail) {
        return createArrowModel(head, tail);
    }

    @Override
    public final void onMeetingStopped() {
        AppLog.infoTagged(this, "WEBRTC: Meeting stopped.");
        CustomerAssistanceHudFragment fragment = (CustomerAssistanceHudFragment) super.getMeetingFragment();
        if (fragment != null) {
            fragment.setMeetingStarted(false);
        }
        AppLog.infoTagged(this, "WEBRTC Meeting status changed. Rejuvenating RTC connection.");
        runOnUiThread(new CallActionRunnable(this, 2));
        postDelayed(new CallActionRunnable(this, 0), 200L);
    }

    @Override
    public final void createAnchor3D(BoardView board, String name, Geometry.Point anchor, Blocks.Completion completion) {
        DrawingCommand command = createTrackable(anchor, 2, 256, 0L);
        if (command != null) {
            completion.c(command);
        } else {
            completion.b(new com.syvonia.jfkit.data.Error(1, getErrorDomain(), "Failed to prepare anchor 3D.", null), false);
        }
    }

    @Override
    public final boolean canStartAr() {
        return supportsTracking();
    }

    @Override
    public final void setFocusedView(View view) {
        super.setFocusedView(view);
        setFocusViewSelected(view == getFocusView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NativeLogger.attachPipe(InputManager.nativeLogFD());
        InputManager.setCameraChangeListener(this);
        super.onCreate(savedInstanceState);
        activityObserver = new ActivityObserver(this);
        PerformanceTrace.begin();
        PerformanceTrace.flush();
        // 0 is PackageManager.PERMISSION_GRANTED; without fine location permission the location
        // provider is not started here.
        if (BaseApplication.getAppContext().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) {
            LocationProvider provider = this.locationManager;
            if (provider != null) {
                MainThreadHandlers.runOnMainThread(new DispatchTask(provider, 1));
            }
        }
    }

    @Override
    public final void onDestroy() {
        InputManager.setCameraChangeListener(null);
        startMeetingTimer(false);
        if (activityObserver != null) {
            PerformanceTrace.end();
            activityObserver = null;
        }
        // ModelCache.models is a static map, so clearing it drops every cached model guard, and
        // the next create call loads its model file again.
        ModelCache.models.clear();
        super.onDestroy();
        InputManager.nativeLogClose();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        ShareMode mode = ((CustomerAssistanceHudFragment) super.getMeetingFragment()).getShareMode();
        boolean paused = mode == ShareMode.PHOTO_SHARING;
        boolean disabled = mode == ShareMode.NONE;
        if (!paused && !disabled) {
            return;
        }
        PeerConnectionClient client = getPeerConnectionClient();
        if (client != null) {
            client.createLocalAnswer();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean resumed = this.resumed;
        this.resumed = true;
        if (!resumed) {
            PeerConnectionClient client = getPeerConnectionClient();
            if (client != null) {
                client.enableStatsEvents(true);
            }
        }
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState state) {
        super.onSignalingChange(state);
        if (state == PeerConnection.SignalingState.STABLE) {
            if (isInitiator()) {
                sendParameter(isDemoActive(), "demo");
                sendParameter(isDemoActive() ? BandwidthParameters.getPreset(0) : BandwidthParameters.getPreset(2), "videoParm");
            }
            sendParameter(exposurePercent, "exposure");
            InputManager.setCameraExposure(exposurePercent / 100.0F);
            if (isAudioMuted()) {
                AppLog.debugTagged(this, "STATE RESTORE Audio muting");
                MainThreadHandlers.runOnMainThread(new CallActionRunnable(this, 6));
            }
        }
    }

    /** The expert ended the assistance: the call is dropped (RemoteHangupRunnable 0); lost tells a lost peer. */
    @Override
    public final void onSensorsStateChanged(boolean lost) {
        runOnUiThread(new RemoteHangupRunnable(this, lost, 0));
    }

    @Override
    public final void onAssistanceChanged(AssistanceProtocolHandler handler, boolean active) {
        runOnUiThread(new DeferredRunnable(this, handler, active, 0));
    }

    @Override
    public final boolean canStartAr2() {
        return supportsTracking();
    }

    /**
     * Extends a trackable with one more point; both coordinates pass through Utilities.g with this
     * activity and are rounded to ints, so 10.5 becomes 11.
     */
    public final void continueTrackable(DrawingCommand trackable, Geometry.Point point) {
        float x = Utilities.g(this, point.getX());
        float y = Utilities.g(this, point.getY());
        InputManager.continueTrackable(trackable.trackableId, Math.round(x), Math.round(y));
    }

    @Override
    public final DrawingCommand createLine3D2(ArrayList<Geometry.Point> points) {
        return createLineModel(points);
    }

    @Override
    public final boolean isFlashAllowed() {
        if (DeviceModel.isKnownDevice) {
            return DeviceModel.hasTorch;
        }
        return true;
    }

    /**
     * The lowest bit is always set in the rendering flags, so 256 becomes 257 and 0 becomes 1. An
     * ID of 0 from the native side means failure and gives null; otherwise the command keeps the
     * unconverted origin.
     */
    public final DrawingCommand createTrackable(Geometry.Point origin, int anchor, int rendering, long model) {
        float originX = Utilities.g(this, origin.getX());
        float originY = Utilities.g(this, origin.getY());
        long id = InputManager.createTrackable(
            Math.round(originX), Math.round(originY), rendering | 1, anchor, model
        );
        if (id == 0L) {
            return null;
        }
        return new DrawingCommand(origin, id, new UiActionDispatcher(13));
    }

    @Override
    public final void onCameraReady() {
        MainThreadHandlers.runOnMainThread(new CallActionRunnable(this, 3));
    }

    @Override
    public final void onFeaturesChanged(CapabilitiesBuilder builder) {
        if (meetingHandler.getState() != MeetingState.MEETING_STARTED) {
            applyCapabilitiesBuilder(builder);
        }
        AssistanceProtocolHandler handler = getProtocolHandler();
        Capabilities capabilities = getCapabilities();
        handler.sendCommand("features", capabilities.toJson(), false);
    }

    @Override
    public final void onStopRecording() {
        PerformanceTrace.stop();
    }

    /**
     * Known devices without AR readiness get false at once. Otherwise AR that is always enabled
     * gives true; if not, the result depends on the isEmpty check of the constant below and on
     * InputManager.isARTrackingSupported.
     */
    public final boolean supportsTracking() {
        PerformanceTrace.flush();
        if (!DeviceModel.isKnownDevice || DeviceModel.hasArReady) {
            if (!BaseApplication.getArSettings().isArAlwaysEnabled()) {
                BaseApplication.getArSettings();
                ClientConfiguration.getInstance();
                if (TextUtils.isEmpty("bI9wsAsO7vaYcltC5zmrnxOmQwRljzcg1uEq6uPVhe5PZhRYDcd9Uepq4iIuQbbkiS3U69E3Mj+OUJNjns4vb3CBMtnr4t8hG+jAzBugda111+8W+q1Y7QqLUtUE3c44va4wbKq8CE8GUishTcMyh19oPzFIxbcgyYbtwGJPgmlTYWx0ZWRfX5FwOwoaGdrhvt9SfbMCeSrXdj9gI9wq8mQbFEYikLPLFaRC82zfBqWwBVsDyuBDLxD4wll4c9V7Xhz7bXTlStqJMgoZuawN+qxvZfNZ/spCZtsJTG228aSXMnEiqpJDVguCDYrF8HLpN/erOwFX7+vvuK/2DRJJCydwdjFRTSFEx3wbooxLf/u+6UVfkE962cpFLtouifXqUN5oegiPJsWmvcXFe1yBfvfHclUqS+bPJpYeVJlvaANQzG4FJVNtCpmT4A+t42ajxxLobpLv8fDaU4CMH2l4b8ZvmX/poNZs+Jdz9iIT6LNyEXLjdIRvewNa5OMGnUM17XKitvqXdGHocP3DTdwmqh3iXivLxQuGBxYVHfI88dJCx9LFWzMbePF623wksE6CzwdSYTOyhgfhMNbui4xGVrlxJY40tVqO6BrY+J6Uw+YUQtKHfLA9JT9Ib94znynxujzpYTZxDMFqQUy/FHA11dh8MNf05dVL+Ob8KIcLa6tMu+h6SL8b+jTE3QxQ2hHtQcrtEP+Wbn9gV0JhSv+DS6tW/beXiEPlFGbcqKqqoCn7HRq/6aNRkHm2VEanu5imHsNIw+jfv5qFnKMRGjDl8KZofxozVSDnRGNcHNwK/7nqb3e76CjXoncefXVu/4WOD9Jmp42+zqmRV5Xz34wknUjUBewPr+oQJ3Hw7ywDsE4=")
                        || !InputManager.isARTrackingSupported()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onMuteChanged(boolean muted) {
        if (isAudioMuted() == muted) {
            return;
        }
        super.onMuteChanged(muted);
        onRemoteStateChanged(muted ? getBandwidthMonitor().qualityLevel : ConnectionQuality.CRITICAL);
    }

    /**
     * The arrow model is loaded once and cached under "arrow"; the trackable starts at the head
     * with anchor type 1, and the tail is added as its second point. On failure the error is
     * logged and null is returned.
     */
    public final DrawingCommand createArrowModel(Geometry.Point head, Geometry.Point tail) {
        Map models = ModelCache.models;
        ReleaseGuard arrow = (ModelReleaseGuard) models.get("arrow");
        if (arrow == null) {
            arrow = new ModelReleaseGuard(InputManager.loadModel(getAssets(), "models/arrow-down.raw"),
                    new UiActionDispatcher(14));
            models.put("arrow", arrow);
        }
        DrawingCommand trackable = createTrackable(head, 1, 256, arrow.handle);
        if (trackable != null) {
            continueTrackable(trackable, tail);
            AppLog.debugTagged(this, String.format(Locale.US, "Created trackable for 3D arrow. [head = '%s'; tail = '%s']", head, tail));
            return trackable;
        }
        AppLog.errorTagged(this, String.format(Locale.US, "Failed to create trackable for 3D arrow. [head = '%s'; tail = '%s']", head, tail));
        return trackable;
    }

    @Override
    public final DrawingCommand createBlink(Geometry.Point anchor, float height) {
        return createBlinkModel(anchor, height);
    }

    @Override
    public final boolean isDemoAllowed() {
        return true;
    }

    @Override
    public final void onRemoteStateChanged(ConnectionQuality state) {
        super.onRemoteStateChanged(state);
        runOnUiThread(new ActivityActionRunnable(this, 9, state));
    }

    /**
     * Uses the same sphere file as marks but caches it under "blink", so blinks and marks hold
     * separate model handles and use different rendering flags. The second point is half the
     * height above the origin: (100, 200) with height 28 gives (100, 186).
     */
    public final DrawingCommand createBlinkModel(Geometry.Point origin, float height) {
        Map models = ModelCache.models;
        ReleaseGuard blink = (ModelReleaseGuard) models.get("blink");
        if (blink == null) {
            blink = new ModelReleaseGuard(InputManager.loadModel(getAssets(), "models/sphere.raw"),
                    new UiActionDispatcher(14));
            models.put("blink", blink);
        }
        DrawingCommand trackable = createTrackable(origin, 1, 27787520, blink.handle);
        if (trackable != null) {
            continueTrackable(trackable, new Geometry.Point(origin.getX(), origin.getY() - height / 2.0F));
            AppLog.debugTagged(this, String.format(Locale.US, "Created trackable for 3D blink. [anchor = '%s'; height = '%s']", origin, Float.valueOf(height)));
            return trackable;
        }
        AppLog.errorTagged(this, String.format(Locale.US, "Failed to create trackable for 3D blink. [anchor = '%s'; height = '%s']", origin, Float.valueOf(height)));
        return trackable;
    }

    @Override
    public final void createPoint3D(BoardView board, String name, Geometry.Point anchor, Blocks.Completion completion) {
        immersePoint(anchor, completion);
    }

    @Override
    public final void onPreviewToggled(boolean enabled) {}

    @Override
    public final boolean hasMultipleCameras() {
        PerformanceTrace.flush();
        return InputManager.getCameraCount() > 1;
    }

    /**
     * Maps a drawable resource to a model file name; an unmapped ID logs an error and returns
     * null. Models are cached under "image: " plus the name, e.g. "image: triangle-fire", and
     * loaded from models/triangle-fire.raw.
     */
    public final DrawingCommand createImageModel(Geometry.Rect bounding, int resourceId) {
        String modelId;
        if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image) {
            modelId = "round-boots";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image) {
            modelId = "round-face-w-headphones";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image) {
            modelId = "round-face-w-glasses";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image) {
            modelId = "round-gloves";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image) {
            modelId = "danger-cross";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image) {
            modelId = "danger-death";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image) {
            modelId = "triangle-exclamation";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image) {
            modelId = "triangle-danger";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image) {
            modelId = "triangle-fall-back";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image) {
            modelId = "triangle-fire";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image) {
            modelId = "triangle-power";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image) {
            modelId = "triangle-heat";
        } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image) {
            modelId = "triangle-fall-front";
        } else if (resourceId == R.drawable.assistance_drawing_arrow_spinning_clockwise) {
            modelId = "arrow-cw";
        } else if (resourceId == R.drawable.assistance_drawing_arrow_spinning_counterclockwise) {
            modelId = "arrow-ccw";
        } else {
            modelId = null;
        }

        ReleaseGuard preload;
        if (modelId != null) {
            final String name = "image: ".concat(modelId);
            Map models = ModelCache.models;
            preload = (ModelReleaseGuard) models.get(name);
            if (preload == null) {
                preload = new ModelReleaseGuard(InputManager.loadModel(getAssets(), "models/" + modelId + ".raw"),
                        new UiActionDispatcher(14));
                models.put(name, preload);
            }
        } else {
            preload = null;
        }
        // A cache miss always stores a new guard, so a null here only happens for an unmapped
        // resource ID.
        if (preload == null) {
            AppLog.errorTagged(this, String.format(Locale.US, "Failed to load model for 3D image. [boundingRect = '%s']", bounding));
            return null;
        }
        float bottomOffset;
        int rendering;
        Geometry.Point origin;
        // The two spinning arrows start at the point from bounding.b() with half the height as
        // offset and use their own rendering flags. Other images start at the rectangle's origin y
        // plus its height: origin y 20, height 60 gives 80, and the second point goes back to 20.
        if (resourceId == R.drawable.assistance_drawing_arrow_spinning_clockwise) {
            origin = bounding.b();
            bottomOffset = bounding.getSize().getHeight() / 2.0F;
            rendering = 4980992;
        } else if (resourceId == R.drawable.assistance_drawing_arrow_spinning_counterclockwise) {
            origin = bounding.b();
            bottomOffset = bounding.getSize().getHeight() / 2.0F;
            rendering = 4456704;
        } else {
            bottomOffset = bounding.getSize().getHeight();
            origin = new Geometry.Point(bounding.b().getX(), bounding.getOrigin().getY() + bottomOffset);
            rendering = 256;
        }

        DrawingCommand trackable = createTrackable(origin, 2, rendering, preload.handle);
        if (trackable != null) {
            continueTrackable(trackable, new Geometry.Point(origin.getX(), origin.getY() - bottomOffset));
            AppLog.debugTagged(this, String.format(Locale.US, "Created trackable for 3D image. [boundingRect = '%s']", bounding));
            return trackable;
        }
        AppLog.errorTagged(this, String.format(Locale.US, "Failed to create trackable for 3D image. [boundingRect = '%s']", bounding));
        return trackable;
    }

    @Override
    public final DrawingCommand createText2(DrawingCommand trackable, String text, Integer color) {
        updateTextModel(trackable, text, color);
        return trackable;
    }

    @Override
    public final boolean isExposureAllowed() {
        if (DeviceModel.isKnownDevice) {
            // This version's device table has no exposure flag: known devices do not offer it.
            return false;
        }
        return true;
    }

    /**
     * The first point creates the trackable with anchor type 0 and no model, and each later point
     * extends it: for A, B, C, A creates and B and C are added. If creating fails, the next point
     * tries to create again; an empty list returns null.
     */
    public final DrawingCommand createLineModel(ArrayList<Geometry.Point> points) {
        DrawingCommand trackable = null;
        for (Geometry.Point point : points) {
            if (trackable == null) {
                trackable = createTrackable(point, 0, 0, 0L);
            } else {
                continueTrackable(trackable, point);
            }
        }
        // The points passed through Utilities.e and Utilities.f are used only in the log message.
        Geometry.Point origin = (Geometry.Point) Utilities.e(points);
        Geometry.Point end = (Geometry.Point) Utilities.f(points);
        if (trackable != null) {
            AppLog.debugTagged(this, String.format(Locale.US, "Created trackable for 3D line. [origin = '%s', end = '%s']", origin, end));
            return trackable;
        }
        AppLog.errorTagged(this, String.format(Locale.US, "Failed to create trackable for 3D line. [origin = '%s', end = '%s']", origin, end));
        return trackable;
    }

    @Override
    public final void setUpConnection() {
        super.setUpConnection();
        RtcClient client = getRtcClient();
        if (client != null) {
            ErrorInfo conf = getConfiguration();
            if (conf != null) {
                client.createConnection(conf, false);
                getAuthManager().setDelegate(client);
            }
        }
    }

    @Override
    public final boolean isDualCameraAllowed() {
        if (DeviceModel.isKnownDevice) {
            return DeviceModel.hasBarcode;
        }
        return true;
    }

    /**
     * Cached under "mark" from the sphere file with rendering 256. The second point is half the
     * height above the origin: (50, 100) with height 18 gives (50, 91).
     */
    public final DrawingCommand createMarkModel(Geometry.Point origin, float height) {
        Map models = ModelCache.models;
        ReleaseGuard mark = (ModelReleaseGuard) models.get("mark");
        if (mark == null) {
            mark = new ModelReleaseGuard(InputManager.loadModel(getAssets(), "models/sphere.raw"),
                    new UiActionDispatcher(14));
            models.put("mark", mark);
        }
        DrawingCommand trackable = createTrackable(origin, 1, 256, mark.handle);
        if (trackable != null) {
            continueTrackable(trackable, new Geometry.Point(origin.getX(), origin.getY() - height / 2.0F));
            AppLog.debugTagged(this, String.format(Locale.US, "Created trackable for 3D mark. [anchor = '%s'; height = '%s']", origin, Float.valueOf(height)));
            return trackable;
        }
        AppLog.errorTagged(this, String.format(Locale.US, "Failed to create trackable for 3D mark. [anchor = '%s'; height = '%s']", origin, Float.valueOf(height)));
        return trackable;
    }

    @Override
    public final DrawingCommand createBlink(Geometry.Point anchor) {
        return createBlinkModel(anchor, 28.0F);
    }

    @Override
    public final DrawingCommand createImage2(Geometry.Rect bounding, int resourceId) {
        return createImageModel(bounding, resourceId);
    }

    @Override
    public final void onRemoteStateUpdated(ConnectionQuality state) {
        super.onRemoteStateUpdated(state);
        onRemoteStateChanged(!isAudioMuted() ? ConnectionQuality.CRITICAL : state);
    }

    /**
     * IDs 1 to 9 map to numbered models, e.g. 3 gives "round-3" and cache key "symbol: round-3";
     * three drawables map to named models, and anything else logs and returns null. The second
     * point is the full height above the anchor: (50, 100) with height 30 gives (50, 70).
     */
    public final DrawingCommand createSymbolModel(Geometry.Point origin, float height, int symbolId) {
        String modelId;
        if (symbolId > 0 && symbolId < 10) {
            modelId = "round-" + symbolId;
        } else if (symbolId == R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image) {
            modelId = "round-question";
        } else if (symbolId == R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image) {
            modelId = "round-check";
        } else if (symbolId == R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image) {
            modelId = "round-cross";
        } else {
            modelId = null;
        }

        ReleaseGuard preload;
        if (modelId != null) {
            final String name = "symbol: ".concat(modelId);
            Map models = ModelCache.models;
            preload = (ModelReleaseGuard) models.get(name);
            if (preload == null) {
                preload = new ModelReleaseGuard(InputManager.loadModel(getAssets(), "models/" + modelId + ".raw"),
                        new UiActionDispatcher(14));
                models.put(name, preload);
            }
        } else {
            preload = null;
        }
        if (preload == null) {
            AppLog.errorTagged(this, String.format(Locale.US, "Failed to load model for 3D symbol. [anchor = '%s'; height = '%s']", origin, Float.valueOf(height)));
            return null;
        }
        DrawingCommand trackable = createTrackable(origin, 2, 256, preload.handle);
        if (trackable != null) {
            continueTrackable(trackable, new Geometry.Point(origin.getX(), origin.getY() - height));
            AppLog.debugTagged(this, String.format(Locale.US, "Created trackable for 3D symbol. [anchor = '%s'; height = '%s']", origin, Float.valueOf(height)));
            return trackable;
        }
        AppLog.errorTagged(this, String.format(Locale.US, "Failed to create trackable for 3D symbol. [anchor = '%s'; height = '%s']", origin, Float.valueOf(height)));
        return trackable;
    }

    @Override
    public final void startMeetingTimer(boolean immediately) {
        final String companyCode = getCompanyCode();
        final String companyName = getCompanyName();
        final String operator = getOperatorName();
        final String firstName = getFirstName();
        final String clientId = getClientId();
        ActivityRunnable runnable = new ActivityRunnable(this, companyCode, companyName, clientId, operator, firstName, immediately, 0);
        long delay;
        if (!isDockingActive()) {
            delay = 0L;
        } else {
            if (dockedStreamHidden) {
                AppLog.warnTagged(this, "TIMER setDockedStreamHidden: setting ");
                dockedStreamHidden = false;
                runOnUiThread(new CallActionRunnable(this, 16));
            }
            delay = 1000L;
        }
        MainThreadHandlers.runOnMainThreadWithDelay(runnable, delay);
    }

    /**
     * Text models are cached per color and text: null color with "Hi" gives the key "text (null):
     * Hi". A null color is drawn with -1, which as an ARGB int is opaque white.
     */
    public final void updateTextModel(DrawingCommand trackable, String text, Integer color) {
        Locale locale = Locale.US;
        String name = "text (" + color + "): " + text;
        Map models = ModelCache.models;
        ReleaseGuard resource = (ModelReleaseGuard) models.get(name);
        if (resource == null) {
            Integer defaultColor = -1;
            long textModel = InputManager.createTextModel(text, (color == null ? defaultColor : color).intValue());
            UiActionDispatcher releaser = new UiActionDispatcher(14);
            resource = new ModelReleaseGuard(textModel, releaser);
            models.put(name, resource);
        }
        long handle = resource.handle;
        // The existing trackable is pointed at the text model with flags 257, the same value
        // createTrackable produces from 256, and anchor type 2.
        InputManager.updateTrackable(trackable.trackableId, 257, 2, handle);
        Geometry.Point anchor = trackable.point;
        float x = anchor.getX();
        float y = anchor.getY();
        // The 16 units are scaled by scaledDensity over density, i.e. the font scale: a ratio of 1
        // keeps 16, and 1.3 gives 20.8 above the anchor.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Place the text 16sp above the anchor.
        float textY = y - 16.0F * displayMetrics.scaledDensity / displayMetrics.density;
        continueTrackable(trackable, new Geometry.Point(x, textY));
        AppLog.debugTagged(this, String.format(locale, "Created trackable for 3D text. [anchor = '%s'; text = '%s']", trackable.point, text));
    }

    /**
     * Works only while the tracker exists and is started; the converted coordinates and a
     * CallbackHandler wrapping the completion (code 11) go to the tracker. Otherwise the
     * completion fails with code Integer.MAX_VALUE, no message and the true flag.
     */
    public final void immersePoint(Geometry.Point point, Blocks.Completion completion) {
        InputBackendTracker tracker = arTracker;
        if (tracker != null && tracker.isStarted()) {
            tracker.immersePoint(
                Utilities.g(this, point.getX()),
                Utilities.g(this, point.getY()),
                new CallbackHandler(this, 11, completion));
            return;
        }
        completion.b(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, getErrorDomain(), null, null), true);
    }

    // Direct calls to the superclass implementations, used by the static helpers above.
    private AssistanceHudFragment superGetMeetingFragment() {
        return super.getMeetingFragment();
    }

    /**
     * restartMeeting is static and cannot use super, so it clears the base class's peer connection
     * through this instance method.
     */
    private void superSetPeerConnectionClient(PeerConnectionClient client) {
        super.setPeerConnectionClient(client);
    }

    /**
     * This class's own onAssistanceChanged only posts a DeferredRunnable, so
     * notifyAssistanceChanged needs this path to run the base handling directly.
     */
    private void superOnAssistanceChanged(AssistanceProtocolHandler handler, boolean active) {
        super.onAssistanceChanged(handler, active);
    }
}
