/*
 * Wraps the Evvivo SDK as an InputBackend. init creates and configures the SDK and registers the
 * native plugin. resume and pause start and stop the native side around the SDK lifecycle, and
 * destroy waits for the camera to be released before tearing the SDK down. Camera switches are
 * asynchronous: setActiveCamera records the requested position and callback, then the SDK camera
 * listener later sets activeCamera and fires the callback once. Static accessors let the tracker
 * classes in this package reach the SDK, the native tracking calls and the listener state.
 */
package com.dorvano.video.backend;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.core.managers.ActionBlock;
import com.dorvano.roots.BaseApplication;
import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputBackend;
import com.dorvano.video.InputManager;
import com.dorvano.video.TrackerConfig;
import com.evvivo.NativeStartupConfiguration;
import com.evvivo.EvvivoSDK;
import com.evvivo.camera.CameraManager;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.EvvivoError;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.rendering.RenderExtension;

import java.util.Arrays;

/**
 * Input backend driving the Evvivo SDK camera and instant tracker. activeCamera is 0 for back, 1
 * for front and -1 while no camera is open. Only the camera listener callbacks set it, so it lags
 * setActiveCamera until the SDK reports the open.
 */
public class EvvivoBackend extends InputBackend {
    private static final String LOGTAG = "EvvivoBackend";

    /**
     * When null, init configures the SDK's own camera and installs cameraListener. Otherwise the
     * value becomes the plugin identifier and no listener is set, so activeCamera stays -1.
     */
    protected String externalCameraIdentifier = null;

    /**
     * Decided once, when the class loads, by whether the native library loads.
     */
    public static final boolean isAvailable;
    private EvvivoSDK evvivoSDK = null;
    protected RenderExtension renderExtension = null;
    private final CameraManagerListener cameraListener = new CameraManagerListener() {
        @Override
        public void onCameraOpen() {
            // Only FRONT maps to 1; every other pending position maps to 0.
            activeCamera = pendingCamera == CameraSettings.CameraPosition.FRONT ? 1 : 0;
            Log.i(LOGTAG, "onCameraOpen() " + activeCamera);

            onCameraPositionChanged(activeCamera);
            // The callback is one-shot: it is delivered once and cleared, so a later open without
            // a new request notifies no one.
            if (cameraChangeListener == null) return;
            cameraChangeListener.onCameraEvent(activeCamera, null);
            cameraChangeListener = null;
        }

        @Override
        public void onCameraReleased() {
            // A release with no open camera is only logged and leaves activeCamera at -1.
            if (activeCamera != -1) {
                Log.i(LOGTAG, "onCameraReleased() " + activeCamera);
                activeCamera = -1;
            } else {
                Log.i(LOGTAG, "onCameraReleased() ???");
            }
        }

        @Override
        public void onError(EvvivoError error) {
            Log.i(LOGTAG, "onCameraError() " + pendingCamera);
            if (cameraChangeListener == null) return;
            // An error leaves activeCamera unchanged, so the callback reports the camera that was
            // open before the failed switch, or -1.
            cameraChangeListener.onCameraEvent(activeCamera, error.getDescription());
            cameraChangeListener = null;
        }
    };
    /**
     * Volatile because destroy polls this field in a loop while the SDK listener writes it from
     * its own callbacks.
     */
    protected volatile int activeCamera = -1;
    private CameraSettings.CameraPosition pendingCamera;
    private int pendingCameraExt = -1;

    private CameraSelectionCallback cameraChangeListener = null;
    private InputBackendTracker tracker = null;
    private TrackerConfig arListener = null;

    static {
        boolean expectedState = false;
        // Any Throwable, not only UnsatisfiedLinkError, leaves isAvailable false instead of
        // failing class loading.
        try {
            System.loadLibrary("evvivo_plugin");
            expectedState = true;
        } catch (Throwable ignored) {
            // Plugin library missing, backend stays unavailable
        }

        isAvailable = expectedState;
    }

    public EvvivoBackend() {
        // Only the first ARM ABI matters. A device listing only, say, x86_64 gets a
        // RuntimeException and the backend cannot be built.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                // The initial camera follows InputManager: 1 means front and any other value means
                // back.
                pendingCamera = InputManager.getActiveOrPendingCamera() == 1 ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK;
                Log.i(LOGTAG, "construct() " + pendingCamera);
                return;
            }
        }
        throw new RuntimeException("Evvivo doesn't support available CPU ABIs: " + Arrays.toString(Build.SUPPORTED_ABIS));
    }

    @Override
    public void reconfigureStream() {
    }

    public static void onPluginLoadFailed(EvvivoError error) {
        Log.e(LOGTAG, "Evvivo plugin failed to load: " + error.getMessage());
        throw new RuntimeException("Evvivo plugin failed to load: " + error.getMessage());
    }

    public static void notifySurfaceChanged(EvvivoBackend targetBackend, int width, int height) {
        // The surface-created event is replayed before the size change, with null GL arguments.
        // renderExtension must already be set, or this throws NullPointerException.
        targetBackend.renderExtension.onSurfaceCreated(null, null);
        targetBackend.renderExtension.onSurfaceChanged(null, width, height);
    }

    public static void setRenderExtension(EvvivoBackend targetBackend, RenderExtension renderExtension) {
        targetBackend.renderExtension = renderExtension;
    }

    // Accessors used by the tracker classes of this package
    public static EvvivoSDK getEvvivoSDK(EvvivoBackend targetBackend) {
        return targetBackend.evvivoSDK;
    }

    public static InputBackendTracker getTracker(EvvivoBackend targetBackend) {
        return targetBackend.tracker;
    }

    public static void clearArListener(EvvivoBackend targetBackend) {
        targetBackend.arListener = null;
    }

    public static void applyTracking(EvvivoBackend targetBackend, InputBackendTracker tracker) {
        targetBackend.nativeSetTracking(tracker);
    }

    public static void applyTrackingLost(EvvivoBackend targetBackend, boolean lost) {
        targetBackend.nativeSetTrackingLost(lost);
    }

    public static void applyImmerse(EvvivoBackend targetBackend, long ownCount, boolean valid, float wX, float wY, float wZ) {
        targetBackend.onNativeImmerse(ownCount, valid, wX, wY, wZ);
    }

    /**
     * Same one-shot delivery as the listener callbacks: the callback fires once, reporting
     * activeCamera, and is then cleared.
     */
    private void cameraNotifyCallback(String error) {
        if (cameraChangeListener == null) return;
        cameraChangeListener.onCameraEvent(activeCamera, error);
        cameraChangeListener = null;
    }

    private void onCameraResolution(int width, int height) {
        activity.get().runOnUiThread(new LayoutUpdateTask(this, width, height, 0));
    }

    public native void nativeUpdateSensors(float rX, float rY, float rZ, float aX, float aY, float aZ);

    @Override
    public InputBackendTracker createTracker(TrackerConfig listener) {
        // Each call replaces the stored tracker and listener. The earlier tracker is not stopped
        // here.
        arListener = listener;
        tracker = new EvvivoBackend$2(this, listener);
        return tracker;
    }

    @Override
    public void init() {
        Log.i(LOGTAG, "init()");

        // renderExtension must be non-null by the time useSeparatedRenderAndLogicUpdates runs
        // below. setRenderExtension is the setter for it.
        evvivoSDK = new EvvivoSDK(new EvvivoCallbackAdapter(this));
        NativeStartupConfiguration cfg = new NativeStartupConfiguration();

        BaseApplication.getInstance();
        ConstantsHolder.getConstants();
        cfg.setLicenseKey("YOUR_EVVIVO_LICENSE_KEY");
        if (externalCameraIdentifier == null) {
            cfg.setCameraPosition(pendingCamera);
            // Camera2 is enabled only on API 28 or later with more than one back camera.
            cfg.setCamera2Enabled(Build.VERSION.SDK_INT >= 28 && InputManager.getBackCameraCount() > 1);
            cfg.setCameraResolution(CameraSettings.CameraResolution.HD_1280x720);
        }
        cfg.setEnsureRunningCameraOnStartup(false);
        evvivoSDK.onCreate(activity.get().getApplicationContext(), activity.get(), cfg);

        evvivoSDK.getPluginManager().registerNativePlugins("evvivo_plugin", externalCameraIdentifier == null ? "acty" : externalCameraIdentifier, new ActionBlock(28));
        renderExtension.useSeparatedRenderAndLogicUpdates();
        if (externalCameraIdentifier == null) {
            CameraManager cM = evvivoSDK.getCameraManager();
            cM.setListener(cameraListener);
        }
    }

    @Override
    public Activity setActivity(Activity target) {
        Activity copy = super.setActivity(target);
        // Setting the activity for the first time, or setting the same one again, passes. Any
        // other non-null result from super.setActivity throws.
        if (copy != target && copy != null) {
            throw new RuntimeException("EvvivoBackend doesn't support activity change :-/");
        }
        return copy;
    }

    @Override
    public int getCameraCount() {
        // Fixed at two: id 0 is the back camera and id 1 is the front camera.
        return 2;
    }

    @Override
    public boolean isTorchActive() {
        return evvivoSDK.getCameraManager().isCameraFlashLightEnabled();
    }

    @Override
    public int getActiveCamera() {
        return activeCamera;
    }

    @Override
    public boolean toggleTorch(boolean supports) {
        // A request matching the current torch state succeeds without touching the camera. The
        // torch is switched only while the back camera (0) is active.
        if (isTorchActive() == supports) return true;
        if (activeCamera != 0) {
            Log.w(LOGTAG, "toggleTorch() failed: invalid camera in use");
            return false;
        }
        try {
            CameraManager cameraManager = evvivoSDK.getCameraManager();
            if (supports) {
                cameraManager.enableCameraFlashLight();
            } else {
                cameraManager.disableCameraFlashLight();
            }
            // Success is judged by reading the torch state back from the camera manager.
            return supports == cameraManager.isCameraFlashLightEnabled();
        } catch (Throwable tErr) {
            Log.w(LOGTAG, "toggleTorch() failed: " + tErr);
            return false;
        }
    }

    @Override
    public void setCameraZoomLevel(float range) {
        Log.i(LOGTAG, "Setting zoom factor to '" + range + "x'.");
        // Maps level 1..5 onto ratio 0..1. For example, 3 gives 0.5. Values outside 1..5 give
        // ratios outside 0..1 and are not clamped.
        setCameraZoomRatio((range - 1.0f) / 4.0f);
    }

    public void setCameraZoomRatio(float range) {
        // With no open camera the request is dropped without remembering it.
        if (activeCamera == -1) return;
        CameraManager cM = evvivoSDK.getCameraManager();

        // Example: ratio 0.5 with a maximum of 9 gives 1 + 0.5 * 8 = 5x. Through
        // setCameraZoomLevel, a level of 3 therefore becomes 5x, not 3x.
        range = 1f + range * (cM.getMaxZoomLevel() - 1); // Map the ratio onto 1x - max zoom
        Log.i(LOGTAG, "Setting zoom level to " + range + "x - max:" + cM.getMaxZoomLevel());
        cM.setZoomLevel(range);
    }

    private native void nativeStart();
    private native void nativeStop();
    private native void nativeCameraChanged();
    private native void nativeCameraClosed();
    private native void nativeSetTracking(InputBackendTracker tracker);
    private native void nativeSetTrackingLost(boolean lost);
    private native void nativeSetRenderExtension(RenderExtension renderExtension);

    private native void onNativeImmerse(long ownCount, boolean valid, float wX, float wY, float wZ);

    @Override
    public void resume() {
        Log.i(LOGTAG, "resume()");

        // The native side starts and receives the render extension before the SDK and the
        // extension resume. pause undoes these steps in reverse order.
        nativeStart();
        nativeSetRenderExtension(renderExtension);
        evvivoSDK.onResume();
        renderExtension.onResume();
    }

    @Override
    public void pause() {
        Log.i(LOGTAG, "pause()");
        // The null checks let pause run after destroy has cleared these fields. The native calls
        // below still run in every case.
        if (renderExtension != null) {
            renderExtension.onPause();
        }
        if (evvivoSDK != null) {
            evvivoSDK.onPause();
        }
        nativeSetRenderExtension(null);
        nativeStop();
    }

    @Override
    public void destroy() {
        Log.i(LOGTAG, "destroy()");
        if (activeCamera != -1) {
            Log.i(LOGTAG, "waiting for camera release");
            // Busy-waits, yielding, for up to 3000 ms for the listener to report the release.
            // After the timeout teardown goes ahead anyway.
            long timeout = System.currentTimeMillis() + 3000;
            while (activeCamera != -1 && timeout >= System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        renderExtension = null;
        // After this, methods that dereference evvivoSDK without a check throw
        // NullPointerException.
        evvivoSDK.onDestroy();
        evvivoSDK = null;
    }

    @Override
    public void setActiveCamera(int cameraId, CameraSelectionCallback callback) {
        String errorState = null;
        // Ids outside 0..1 are rejected, and a request for the camera already active is a no-op.
        // Both cases answer the callback at once with the current camera.
        if (cameraId < 0 || cameraId >= getCameraCount()) {
            errorState = "Invalid camera requested";
        }
        if (cameraId == activeCamera || errorState != null) {
            if (callback != null) callback.onCameraEvent(activeCamera, errorState);
            return;
        }

        // The native side is told about the close only if a camera was actually open.
        stopVideoSource();
        if (activeCamera != -1) {
            nativeCameraClosed();
        }
        pendingCamera = cameraId == 1 ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK;
        // The callback waits here for the listener's one-shot delivery. A pending callback from an
        // earlier request is replaced without being called.
        cameraChangeListener = callback;
        evvivoSDK.getCameraManager().setCameraPosition(pendingCamera);
    }
}
