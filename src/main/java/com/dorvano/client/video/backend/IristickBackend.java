/*
 * Feeds frames from a two-camera Iristick headset into native code as one logical camera, and runs
 * barcode scanning on one of the two cameras. The IristickManager connection is bound with
 * cameraHandler, and most camera work is posted to that thread. Device wraps each camera with its
 * id, open state, ImageReader and capture session. The usual path is resume or a headset
 * connection, then cameraOpen, onOpened, onCameraOpened for the stream device,
 * initCameraRendering, onConfigured and startCaptureSession, after which the stream device's
 * reader goes to native code. streamCamera and barcodeCamera pick which device feeds native code
 * and which runs the barcode request; zoom and scanner calls move these roles and rebuild requests
 * through restartCameraCaptures.
 */
package com.dorvano.client.video.backend;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.dorvano.client.video.InputManager;
import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.core.IristickBinding;
import com.iristick.smartglass.core.IristickConnection2;
import com.iristick.smartglass.core.IristickManager;
import com.iristick.smartglass.core.PocketUnit;
import com.iristick.smartglass.core.camera.Barcode;
import com.iristick.smartglass.core.camera.CameraCharacteristics;
import com.iristick.smartglass.core.camera.CameraDevice;
import com.iristick.smartglass.core.camera.CaptureListener;
import com.iristick.smartglass.core.camera.CaptureListener2;
import com.iristick.smartglass.core.camera.CaptureRequest;
import com.iristick.smartglass.core.camera.CaptureResult;
import com.iristick.smartglass.core.camera.CaptureSession;

import java.util.LinkedList;
import java.util.Objects;

public class IristickBackend extends InputBackend {
    private static final String TAG = IristickBackend.class.getCanonicalName();

    private TextureView mPreview;

    /**
     * Set in onHeadsetConnected and cleared on disconnect; getCameraCount, Device, and the torch
     * and laser calls all read it.
     */
    private Headset headset = null;

    /**
     * Size of the SurfaceView from the last surfaceChanged; 0 means not known yet, and
     * notifySurfaceScaling does nothing until both are set.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;

    /**
     * Pixel count last applied by updateCameraResolution; reconfigureStream skips work while
     * InputManager still asks for the same count.
     */
    private int requestedPixelCount = 0;
    private int requestedFPS = 0;

    /**
     * Last level computed by setCameraZoomLevel; starting at -1 lets the first call with zoom 1.0
     * (level 0) take effect.
     */
    private int activeZoom = -1;
    private boolean torchActive = false;
    /**
     * True between resume and pause; gates camera opens on headset connect, capture restarts and
     * deferred camera switches.
     */
    private boolean backendActive = false;

    /**
     * Devices for headset camera 0 (wide) and 1 (zoom); streamCamera points at the one feeding
     * native code, and barcodeCamera at the one running the barcode request, or null while
     * scanning is off.
     */
    private Device wideCamera = null;
    private Device zoomCamera = null;
    private Device barcodeCamera = null;
    private Device streamCamera = null;

    /**
     * Receives the first decoded barcode of each post-processed capture while scanning is on.
     */
    private InputManager.BarCodeScanListener bcsListener = null;

    /**
     * Camera callbacks and posted camera work run on this thread; cameraHandler is built from its
     * looper only after start, so the looper exists.
     */
    private final HandlerThread cameraThread = new HandlerThread(IristickBackend.class.getSimpleName());
    private final Handler cameraHandler;

    public IristickBackend(InputBackendListener l) {
        super(l);

        // Start a HandlerThread to execute camera operations
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    private final IristickConnection2 iriConnection = new IristickConnection2() {
        @Override
        public void onHeadsetConnected(Headset h) {
            // Stored before any Device is built, because the Device constructor reads camera
            // characteristics through headset.
            headset = h;

            // Camera 0 is the wide-angle camera, camera 1 the zoom camera
            if(wideCamera == null)
                wideCamera = new Device(h.findCamera(0));
            if(zoomCamera == null)
                zoomCamera = new Device(h.findCamera(1));

            Log.i(TAG, "headset connected");

            if(backendActive) {
                // A switch requested by setActiveCamera while no headset was present is completed
                // here by making the wide camera the stream source; onOpened then calls
                // onCameraOpened for it.
                if(streamCamera == null && pendingCamera != -1)
                    streamCamera = wideCamera;

                // Opening is posted so it runs on the camera thread after work already queued;
                // cameraOpen itself returns early if the device is open or opening.
                cameraHandler.removeCallbacks(wideCamera::cameraOpen);
                cameraHandler.post(wideCamera::cameraOpen);
                cameraHandler.removeCallbacks(zoomCamera::cameraOpen);
                cameraHandler.post(zoomCamera::cameraOpen);
            }

            // Cleared whether or not the backend is active, so a deferred switch lasts only until
            // the next headset connection.
            pendingCamera = -1;
            listener.onCameraCountChanged();
        }

        @Override
        public void onHeadsetDisconnected(Headset h) {
            // Dispose device
            headset = null;
            // The devices are closed before their references are dropped.
            if(wideCamera != null)
                wideCamera.cameraClose();
            if(zoomCamera != null)
                zoomCamera.cameraClose();
            // All four references drop together, since barcodeCamera and streamCamera only ever
            // point at wideCamera or zoomCamera; the next connection builds fresh Devices.
            wideCamera = zoomCamera = barcodeCamera = streamCamera = null;
            activeCamera = -1;

            Log.i(TAG, "headset disconnected");
            // The frontend hears that its device vanished only while streaming could be live; the
            // camera count changes either way, to 0.
            if(backendActive)
                listener.onActiveDeviceRemoved();
            listener.onCameraCountChanged();
        }

        @Override
        public void onIristickServiceInitialized(IristickBinding binding) {
            Log.i(TAG, "service initialized - forcing state change");
            // Passes the current state through the same logging path as later state changes.
            onGlobalStateChanged(binding.getGlobalState());
        }

        @Override
        public void onIristickServiceError(int errorCode) {
            String error;
            // Maps the error codes this handler knows to names for the log; the method changes no
            // state.
            switch (errorCode) {
                case 0:
                    error = "ERROR_UNKNOWN";
                    break;
                case 6:
                    error = "ERROR_NOT_INSTALLED_ATTACHED";
                    break;
                case 1:
                    error = "ERROR_NOT_INSTALLED_UNATTACHED";
                    break;
                case 2:
                    error = "ERROR_NOT_ALLOWED";
                    break;
                case 3:
                    error = "ERROR_FUTURE_SDK";
                    break;
                case 4:
                    error = "ERROR_DEPRECATED_SDK";
                    break;
                default:
                    error = "unknown error code";
                    break;
            }
            Log.w(TAG, "service connection error: " + error + " (code " + errorCode + ")");
        }

        @Override
        public void onGlobalStateChanged(int globalState) {
            // Only logs; connection handling itself happens in onHeadsetConnected and
            // onHeadsetDisconnected.
            String str;
            switch (globalState) {
                case 0:
                    str = "GLOBAL_STATE_DISCONNECTED - no Iristick device connected";
                    break;
                case 1:
                    str = "GLOBAL_STATE_CONNECTING - Iristick device connection in progress";
                    break;
                case 2:
                    str = "GLOBAL_STATE_POCKET_CONNECTED - Pocket Unit connected";
                    break;
                case 3:
                    str = "GLOBAL_STATE_HEADSET_CONNECTED - Headset connected";
                    break;
                case 4:
                    str = "GLOBAL_STATE_FIRMWARE_SYNC_IN_PROGRESS - Firmware synchronization in progress";
                    break;
                case 5:
                    str = "GLOBAL_STATE_FIRMWARE_SYNC_FAILED - Firmware synchronization failed";
                    break;
                case 6:
                    str = "GLOBAL_STATE_UNSUPPORTED_DEVICE - Unsupported Iristick device attached";
                    break;
                default:
                    str = "Unknown state " + globalState;
                    break;
            }
            Log.i(TAG, "global state changed " + str);
        }

        @Override
        public void onPocketUnitConnected(PocketUnit p) {
            Log.i(TAG, "pocket unit connected " + p.toString());
        }

        @Override
        public void onPocketUnitDisconnected(PocketUnit p) {
            Log.i(TAG, "pocket unit disconnected " + p.toString());
        }
    };

    private final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // New display geometry available
            cameraHandler.post(() -> {
                // Written on the camera thread, the same thread on which onConfigured and
                // restartCameraCaptures call notifySurfaceScaling.
                displayWidth = width;
                displayHeight = height;
                notifySurfaceScaling();
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    @Override
    public Activity setActivity(Activity a) {
        // Rebinds only when the activity actually changes; unbinding first keeps iriConnection
        // bound once, and cameraHandler is passed to bind.
        Activity previousActivity = super.setActivity(a);
        if (previousActivity == a)
            return previousActivity;

        IristickManager.getInstance().unbind(iriConnection);
        IristickManager.getInstance().bind(iriConnection, a, cameraHandler);
        return previousActivity;
    }

    @Override
    public void init() {
        // Only registers for size changes of the shared SurfaceView; cameras are opened later by
        // resume or a headset connection.
        InputManager.getSurfaceView().getHolder().addCallback(previewSurfaceCallback);
    }

    @Override
    public void resume() {
        // Native code is started before any camera can open and deliver frames.
        nativeStart();

        // Devices exist only while a headset is connected; without one, onHeadsetConnected opens
        // them later if backendActive is set by then.
        if(wideCamera != null) {
            cameraHandler.removeCallbacks(wideCamera::cameraOpen);
            cameraHandler.post(wideCamera::cameraOpen);
        }
        if(zoomCamera != null) {
            cameraHandler.removeCallbacks(zoomCamera::cameraOpen);
            cameraHandler.post(zoomCamera::cameraOpen);
        }
        backendActive = true;
    }

    @Override
    public void pause() {
        // Cleared first so a headset connection meanwhile does not start new opens.
        backendActive = false;

        // Closes run on the camera thread; cameraClose on a device that is still opening marks it,
        // so onOpened closes it at once.
        if(wideCamera != null)
            cameraHandler.post(wideCamera::cameraClose);
        if(zoomCamera != null)
            cameraHandler.post(zoomCamera::cameraClose);

        // Spins until each existing device has no open camera and no open in flight; camera goes
        // null in onClosed, and opening goes false in onOpened, onDisconnected or onError, so
        // nativeStop runs only after the cameras are closed.
        while((wideCamera != null && (wideCamera.camera != null || wideCamera.opening)) || (zoomCamera != null && (zoomCamera.camera != null || zoomCamera.opening)))
            Thread.yield();

        nativeStop();
    }

    @Override
    public void destroy() {
        InputManager.getSurfaceView().getHolder().removeCallback(previewSurfaceCallback);
        IristickManager.getInstance().unbind(iriConnection);
    }

    @Override
    public void reconfigureStream() {
        // Only a change of pixel count triggers a rebuild; a change of frame rate alone does not,
        // because requestedPixelCount is the only value compared.
        int pixels = InputManager.getStreamPixelCount();

        if(requestedPixelCount == pixels)
            return;

        // Each device stops rendering, picks a new frame size, and restarts rendering only if it
        // was rendering before.
        cameraHandler.post(() -> {
            if(wideCamera != null)
                wideCamera.updateCameraResolution();
            if(zoomCamera != null)
                zoomCamera.updateCameraResolution();
        });
    }

    /**
     * Fits the aspect ratio of the stream frames to the view. Example: 1280x720 frames (1.78) on a
     * 1080x1920 view (0.5625) give 3.16 and 1.0; on a 1920x1080 view both values are 1.0. Each
     * value is clamped to at least 1.
     */
    private void notifySurfaceScaling() {
        // Returns quietly until there is a stream reader and a known view size; onConfigured and
        // restartCameraCaptures call this again once both exist.
        if (streamCamera == null || streamCamera.imageReader == null || displayWidth == 0 || displayHeight == 0)
            return;

        float widthRatio = streamCamera.imageReader.getWidth() / (float) streamCamera.imageReader.getHeight();
        float displayRatio = displayWidth / (float) displayHeight;

        nativeCameraScalingChanged(Math.max(1.0f, widthRatio / displayRatio), Math.max(1.0f, displayRatio / widthRatio));
    }

    /**
     * Only index 0 is valid. Asking for the index already active, or for an invalid one, answers
     * the stored listener at once and returns; the already-active case gets a null error.
     */
    @Override
    public void setActiveCamera(int index, InputManager.CameraChangeListener cl) {
        /* Store callback */
        mCameraChangeListener = cl;

        String error = null;

        if (index != 0)
            error = "Invalid camera requested";

        if(index == activeCamera || error != null) {
            Log.w(TAG, "setActiveCamera() idx:" + index + " invalid - count:" + getCameraCount());
            cameraNotifyCallback(error);
            return;
        }

        /* Force-stop input source*/
        listener.stopVideoSource();

        // With the backend running but no headset, the request waits in pendingCamera for
        // onHeadsetConnected, and the listener stays stored until the camera opens.
        if (backendActive && headset == null) {
            /* Switch will be performed once the camera is actually available */
            Log.i(TAG, "setActiveCamera() pending idx:" + index);
            pendingCamera = index;
            return;
        }

        Log.i(TAG, "setActiveCamera() idx:" + index);
        // The wide camera is always the first stream source; if it is not open yet, onOpened calls
        // onCameraOpened later, which answers the listener then.
        streamCamera = wideCamera;
        if(backendActive && streamCamera != null && streamCamera.camera != null)
            onCameraOpened();
    }

    /**
     * Marks camera 0 active, tells native code and the frontend, queues rendering setup on both
     * devices, starts the video source, and finally answers the pending listener with no error.
     * Both devices get sessions, which restartCameraCaptures later reuses when the stream or
     * barcode role moves.
     */
    private void onCameraOpened() {
        activeCamera = 0;
        nativeCameraChanged();

        /* Notify frontend of new camera position */
        listener.onCameraPositionChanged(activeCamera);

        cameraHandler.removeCallbacks(wideCamera::initCameraRendering);
        cameraHandler.removeCallbacks(zoomCamera::initCameraRendering);
        cameraHandler.post(wideCamera::initCameraRendering);
        cameraHandler.post(zoomCamera::initCameraRendering);

        /* Start the video source */
        listener.startVideoSource();
        Log.i(TAG, "onCameraOpened()");

        /* Send callback */
        cameraNotifyCallback(null);
    }

    @Override
    public int getCameraCount() {
        // Both headset cameras appear as a single camera; moving between them goes through
        // setCameraZoomLevel.
        return headset != null ? 1 : 0;
    }

    private native void nativeCameraChanged();
    private native void nativeCameraClosed();
    private native void nativeCameraScalingChanged(float portraitScaleX, float landscapeScaleX);
    private native void nativeSetImageReader(ImageReader imageReader);
    private native void nativeStart();
    private native void nativeStop();

    @Override
    public int getActiveCamera() {
        return activeCamera;
    }

    /**
     * activeCamera is 0 once the stream device has opened, and -1 after it closes or the headset
     * goes; pendingCamera holds a switch waiting for a headset, or -1 for none.
     */
    private int activeCamera = -1;
    private int pendingCamera = -1;

    // Pending listener for the result of a camera switch
    private InputManager.CameraChangeListener mCameraChangeListener = null;

    /**
     * One-shot: the stored listener gets the current activeCamera and the error, null on success,
     * and is then dropped so later events do not reach it.
     */
    private void cameraNotifyCallback(String error) {
        if(mCameraChangeListener == null)
            return;

        mCameraChangeListener.onCameraChange(activeCamera, error);
        mCameraChangeListener = null;
    }

    @Override
    public boolean toggleTorch(boolean status) {
        // Calls into the headset only when the state changes; the result is true either way.
        if(torchActive == status) {
            return true;
        }

        torchActive = status;
        headset.setTorchMode(status);
        return true;
    }

    @Override
    public boolean isTorchActive() {
        return torchActive;
    }

    /**
     * A Device that has a session gets its repeating request rebuilt for its current stream or
     * barcode role and zoom. One without a session gets a new session. Nothing is restarted if
     * streamCamera is null when the posted task runs.
     */
    private void restartCameraCaptures()
    {
        // A Device whose session was lost, because a failed request or a closed session set it to
        // null, is set up again from scratch.
        cameraHandler.post(() -> {
            if(streamCamera == null)
                return;
            if(wideCamera != null) {
                if (wideCamera.session == null)
                    wideCamera.initCameraRendering();
                else
                    wideCamera.startCaptureSession(wideCamera.session);
            }
            if(zoomCamera != null) {
                if (zoomCamera.session == null)
                    zoomCamera.initCameraRendering();
                else
                    zoomCamera.startCaptureSession(zoomCamera.session);
            }

            // Native code is reset and handed the reader of the stream device, which may have
            // changed, then rescaled for that reader's frame size.
            nativeCameraChanged();
            nativeSetImageReader(streamCamera.imageReader);
            notifySurfaceScaling();
        });
    }

    @Override
    public void setCameraZoomLevel(float zoom) {
        // Maps the zoom factor to an integer level, 25 per unit. Examples: 1.0 gives 0 (wide 1x),
        // 1.8 gives 20 (wide 2x), 2.6 gives 40 (zoom camera 1x), 4.2 gives 80 (zoom camera 2x).
        int level = Math.round((zoom - 1.0f) * 25);

        // Ignored before a stream device exists or when the level is unchanged.
        if (streamCamera != null && level != activeZoom) {
            activeZoom = level;

            /* Switch between the wide and zoom cameras, each with a 1x or 2x scale */
            if(level < 40) {
                streamCamera = wideCamera;
                streamCamera.zoomLevel = level < 20 ? 1.0f : 2.0f;
            } else {
                streamCamera = zoomCamera;
                streamCamera.zoomLevel = level < 80 ? 1.0f : 2.0f;
            }

            // While paused, only the fields change; startCaptureSession picks up the new stream
            // device and zoom when rendering is next set up.
            if(backendActive)
                restartCameraCaptures();

            Log.i(TAG, "Setting zoom factor to " + zoom + " - scale:" + streamCamera.zoomLevel + "x - max:" + streamCamera.maxZoomLevel);
        }
    }

    @Override
    public boolean barcodeScannerSupported() {
        return true;
    }

    /**
     * CaptureListener2 adds post-processing results, which carry the decoded barcodes.
     */
    private final CaptureListener barcodeCaptureListener = new CaptureListener2() {
        @Override
        public void onCaptureCompleted(CaptureSession session, CaptureRequest request, CaptureResult result) {
            // Tracks the laser point: when the reported offset differs from the stored one, it is
            // copied into centerOffset and the repeating request is rebuilt, so SCALER_OFFSET
            // follows it. An unchanged offset rebuilds nothing.
            if (barcodeCamera != null) {
                Point fpoint = result.get(CaptureResult.LASER_POINT_OFFSET);
                if(fpoint != null && !fpoint.equals(barcodeCamera.centerOffset)) {
                    barcodeCamera.centerOffset.set(fpoint.x, fpoint.y);
                    if(barcodeCamera.session != null)
                        barcodeCamera.startCaptureSession(barcodeCamera.session);
                }
            }
        }

        @Override
        public void onPostProcessCompleted(CaptureSession session, CaptureRequest request, CaptureResult result) {
            // Only the first barcode of a result is reported; empty or missing results, and
            // results after barcodeScannerStop, are dropped.
            Barcode[] codes = result.get(CaptureResult.POSTPROCESS_BARCODES);
            if (bcsListener != null && codes != null && codes.length > 0) {
                bcsListener.onResult(codes[0].getValue());
            }
        }
    };

    /**
     * One headset camera with its open state, chosen frame size, control settings and rendering
     * objects. opening runs from a successful openCamera call until onOpened, onDisconnected or
     * onError; closing tells onOpened to close the camera at once because cameraClose came during
     * the open.
     */
    private class Device {
        CameraDevice camera;
        CaptureSession session;
        String id;

        int frameWidth = 0;
        int frameHeight = 0;

        int focusMode = 0;
        int exposureMode = 0;
        float zoomLevel = 1.0f;
        float maxZoomLevel = 1.0f;
        /**
         * Center offset for the barcode request; final, so the capture listener updates it in
         * place.
         */
        final Point centerOffset = new Point(0, 0);

        boolean opening = false;
        boolean closing = false;
        /**
         * Non-null together with session while rendering; stopCameraRendering clears both.
         */
        ImageReader imageReader = null;

        Device(String id) {
            this.id = id;
            updateCameraCharacteristics();
        }

        void updateCameraCharacteristics()
        {
            // Failures are logged and swallowed; fields set before the failure keep their new
            // values, and the rest keep their old ones.
            try {
                CameraCharacteristics ch = headset.getCameraCharacteristics(id);

                /* Prefer AF mode 4, then 268435456, then 1 */
                focusMode = 0;
                {
                    // Example: modes {1, 268435456} give 268435456; {268435456, 4} and {4,
                    // 268435456} both give 4; {1} gives 1; no list leaves 0.
                    int[] modes = ch.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                    if (modes != null) {
                        for (int m : modes) {
                            if (m == 1) {
                                if (focusMode == 0)
                                    focusMode = m;
                            } else if (m == 4) {
                                focusMode = m;
                            } else if (m == 268435456 && focusMode != 4) {
                                focusMode = m;
                            }
                        }
                    }
                }

                exposureMode = 0;
                {
                    // Exposure mode is 1 when listed, else 0.
                    int[] modes = ch.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                    if (modes != null) {
                        for (int m : modes) {
                            if (m == 1)
                                exposureMode = m;
                        }
                    }
                }

                zoomLevel = 1.0f;
                // Falls back to 1.0 when the key is missing.
                maxZoomLevel = ch.get(CameraCharacteristics.SCALER_MAX_ZOOM, 1.0f);

                centerOffset.set(0, 0);
            } catch (Throwable e) {
                Log.e(TAG, "updateCameraCharacteristics() failed", e);
            }
        }

        void updateCameraResolution()
        {
            // Rendering is torn down first because the reader is sized from the frame size chosen
            // below; active says whether to rebuild it afterwards.
            boolean active = stopCameraRendering();
            // Recorded here so reconfigureStream can tell when the requested pixel count changes.
            requestedPixelCount = InputManager.getStreamPixelCount();
            requestedFPS = InputManager.getStreamFPS();

            try {
                CameraCharacteristics ch = headset.getCameraCharacteristics(id);
                CameraCharacteristics.StreamConfigurationMap streamMap = ch.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                /* Default frame size, refined below */
                frameWidth = 640;
                frameHeight = 480;

                // requireNonNull turns a missing map into an exception caught below, which leaves
                // the 640x480 default in place.
                Point[] formats = Objects.requireNonNull(streamMap).getSizes(1);
                StringBuilder sb = new StringBuilder();
                int preferredScore = 100;
                boolean preferredCondition = false;
                for (Point f : formats) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(f.toString());

                    /* Skip sizes above 1920x1080 */
                    if (f.x > 1920 || f.y > 1080)
                        continue;

                    /* Distance of the aspect ratio from 1.7, narrower ratios weigh more */
                    int score = 17 - (f.x * 10 / f.y);
                    // The ratio times ten, truncated, is compared with 17, and wider ratios are
                    // weighted by 1.5. Examples: 1920x1080 gives 0, 640x480 gives 4, 800x480 gives
                    // 1, and 1920x960 gives -3, then 4.
                    if (score < 0)
                        score = score * -3 / 2;

                    // condition: this size is shaped at least as well as the best so far and has
                    // enough pixels for the request.
                    boolean condition = score <= preferredScore && (f.x * f.y >= requestedPixelCount);
                    // Until a size meets condition, any size at least as large on both sides as
                    // the current choice replaces it, starting from 640x480. Once one does, only
                    // sizes that also meet condition and are no larger on either side replace it,
                    // narrowing to the smallest good fit.
                    boolean preferred = !(frameWidth != 0
                            && (preferredCondition ? (!condition || f.x > frameWidth || f.y > frameHeight)
                            : (f.x < frameWidth || f.y < frameHeight)));

                    // Example: a request of 921600 pixels with sizes 640x480, 1280x720 and
                    // 1920x1080. 640x480 is taken (score 4, too few pixels), 1280x720 replaces it
                    // (score 0, enough pixels), and 1920x1080 is refused as larger, so the result
                    // is 1280x720.
                    if (preferred) {
                        frameWidth = f.x;
                        frameHeight = f.y;
                        preferredScore = score;
                        preferredCondition = condition;
                    }
                }
                Log.i(TAG, "Supported formats: " + sb);

                Log.i(TAG, "updateCameraResolution() frame:" + frameWidth + "x" + frameHeight + " focus:" + focusMode + " autoExp:" + exposureMode);
                // Rendering is rebuilt here only when it was running before; otherwise it starts
                // through onCameraOpened or restartCameraCaptures.
                if(active)
                    initCameraRendering();
            } catch (Throwable e) {
                Log.e(TAG, "updateCameraResolution() failed", e);
            }
        }

        void cameraOpen()
        {
            // Guards against double opens, since resume and onHeadsetConnected both post this.
            if(camera != null || opening) {
                Log.i(TAG, "cameraOpen() camera " + id + " already opened");
                return;
            }

            try {
                Log.i(TAG, "cameraOpen() using " + id);
                // A close requested for an earlier open is forgotten. opening is set only after
                // openCamera returns, so a throwing call leaves the device closed and reports the
                // error when this is the stream device.
                closing = false;
                headset.openCamera(id, cameraStateCallback, cameraHandler);
                opening = true;
            } catch (Throwable e) {
                Log.e(TAG, "cameraOpen() failed", e);
                if(streamCamera == this)
                    cameraNotifyCallback(e.getMessage());
            }
        }

        void cameraClose()
        {
            // Rendering stops first; the camera field itself is cleared in onClosed, not here.
            stopCameraRendering();
            if(camera != null) {
                Log.i(TAG, "closing camera " + id);
                camera.close();
            } else if(opening)
                closing = true;
        }

        /**
         * Adopts s as this device's session and gives it a repeating request for its role: the
         * barcode request as barcodeCamera, the stream request as streamCamera, and no captures
         * otherwise. A different earlier session has its captures aborted first, and a device
         * holding both roles gets the barcode request.
         */
        void startCaptureSession(CaptureSession s)
        {
            try {
                if(session != null && session != s)
                    session.abortCaptures();
                session = s;

                boolean scanBarcodes = barcodeCamera == this;
                if(scanBarcodes || streamCamera == this) {
                    // Needs camera and imageReader, which exist from initCameraRendering onward;
                    // any failure lands in the catch.
                    CaptureRequest.Builder builder = camera.createCaptureRequest(scanBarcodes ? 268435456 : 1);
                    builder.addTarget(imageReader.getSurface());

                    builder.set(CaptureRequest.SCALER_ZOOM, zoomLevel);
                    builder.set(CaptureRequest.CONTROL_AE_MODE, exposureMode);
                    builder.set(CaptureRequest.CONTROL_AF_MODE, focusMode);
                    if(scanBarcodes) {
                        // Barcode mode aims at centerOffset and turns on post-processing, which
                        // delivers POSTPROCESS_BARCODES to barcodeCaptureListener; the stream
                        // request stays centered.
                        builder.set(CaptureRequest.SCALER_OFFSET, centerOffset);
                        builder.set(CaptureRequest.FORMAT, 0);
                        builder.set(CaptureRequest.POSTPROCESS_MODE, 1);
                    } else {
                        builder.set(CaptureRequest.SCALER_OFFSET, new Point(0, 0));
                    }

                    session.setRepeatingRequest(builder.build(), scanBarcodes ? barcodeCaptureListener : null, cameraHandler);

                    Log.i(TAG, "initCameraRendering(" + id + ") - createCaptureRequest() completed - scanBarcodes:" + (barcodeCamera == this));
                } else
                    session.abortCaptures();
            } catch (Throwable e) {
                // Dropping the session makes restartCameraCaptures set the device up again from
                // scratch.
                session = null;

                Log.e(TAG, "initCameraRendering(" + id + ") - createCaptureRequest() failed", e);
            }
        }

        /**
         * Creates the reader if needed and asks the camera for a session; the request itself is
         * made in onConfigured through startCaptureSession.
         */
        void initCameraRendering()
        {
            if(camera == null) {
                Log.w(TAG, "initCameraRendering(" + id + ") camera not yet opened");
                return;
            }

            // A reader with no session, as after a failed request, is kept, and only a new session
            // is requested.
            if(imageReader != null && session != null) {
                Log.i(TAG, "initCameraRendering(" + id + ") ignored - session already exists");
                return;
            }

            if(imageReader == null) {
                // Sized from the stream device's chosen frame size, so both devices deliver frames
                // of the same size, in YV12, with at most 2 images held at once.
                imageReader = ImageReader.newInstance(streamCamera.frameWidth, streamCamera.frameHeight, ImageFormat.YV12, 2);
                Log.i(TAG, "initCameraRendering(" + id + ") imageReader "  + streamCamera.frameWidth + "x" + streamCamera.frameHeight);
            }

            try {
                LinkedList<Surface> targets = new LinkedList<>();
                targets.add(imageReader.getSurface());

                // Completion arrives later in captureCallback on cameraHandler.
                camera.createCaptureSession(targets, captureCallback, cameraHandler);
                Log.i(TAG, "initCameraRendering(" + id + ") - createCaptureSession() completed");
            } catch (Throwable e) {
                Log.e(TAG, "initCameraRendering(" + id + ") - createCaptureSession() failed", e);
            }
        }

        boolean stopCameraRendering()
        {
            // Reported as active only when both reader and session existed.
            boolean active = (imageReader != null && session != null);

            if(imageReader != null) {
                // Native code is detached before the reader it uses is closed.
                if(streamCamera == this)
                    nativeSetImageReader(null);
                imageReader.close();

                imageReader = null;
                Log.w(TAG, "stopCameraRendering(" + id+ ") destroyed image reader");
            }

            if(session != null) {
                session = null;
                Log.w(TAG, "stopCameraRendering(" + id+ ") destroyed capture sessions");
            }

            return active;
        }

        private final CameraDevice.Listener cameraStateCallback = new CameraDevice.Listener() {
            @Override
            public void onOpened(CameraDevice cameraDevice) {
                // camera is stored even when closing, so pause's wait loop sees it until onClosed
                // clears it.
                camera = cameraDevice;
                if(closing) {
                    closing = opening = false;
                    cameraDevice.close();
                    return;
                }

                // Picks the frame size now that the camera is open and the requested pixel count
                // can be read.
                updateCameraResolution();

                Log.i(TAG, "onOpened() camera " + cameraDevice.getId());

                // Only the stream device starts streaming; opening stays true until after this, so
                // pause keeps waiting.
                if(streamCamera == Device.this)
                    onCameraOpened();
                opening = false;
            }

            @Override
            public void onClosed(CameraDevice cameraDevice) {
                cameraHandler.removeCallbacks(Device.this::initCameraRendering);
                // Clearing camera lets pause's wait loop finish.
                camera = null;
                // For the stream device, video stops, native code is told, and no camera counts as
                // active.
                if(streamCamera == Device.this) {
                    listener.stopVideoSource();
                    nativeCameraClosed();
                    activeCamera = -1;
                }
                Log.i(TAG, "onClosed() camera " + cameraDevice.getId());
            }

            @Override
            public void onDisconnected(CameraDevice cameraDevice) {
                Log.w(TAG, "onDisconnected() camera " + cameraDevice.getId());
                // Ends any open in flight; the stream device reports its loss and fails a pending
                // switch.
                opening = false;
                if(streamCamera == Device.this) {
                    listener.onActiveDeviceRemoved();
                    cameraNotifyCallback("Camera disconnected");
                }
            }

            @Override
            public void onError(CameraDevice cameraDevice, int i) {
                Log.w(TAG, "onError() camera " + cameraDevice.getId() + ": " + i);
                // The error code goes to a pending switch listener only when this is the stream
                // device.
                if(streamCamera == Device.this)
                    cameraNotifyCallback("Code " + i);
                opening = false;
            }
        };

        final CaptureSession.Listener captureCallback = new CaptureSession.Listener() {
            @Override
            public void onConfigured(CaptureSession captureSession) {
                Log.i(TAG, "initCameraRendering(" + id+ ") - createCaptureSession() configured");
                // Installs the request for this device's role; for the stream device, native code
                // then gets the reader and a new scale.
                startCaptureSession(captureSession);

                if(streamCamera == Device.this) {
                    nativeSetImageReader(imageReader);
                    notifySurfaceScaling();
                }
            }

            @Override
            public void onConfigureFailed(CaptureSession captureSession, int i) {
                Log.e(TAG, "initCameraRendering(" + id+ ") - createCaptureSession() failed for some reason");
            }

            @Override
            public void onActive(CaptureSession captureSession) {}

            @Override
            public void onCaptureQueueEmpty(CaptureSession captureSession) {}

            @Override
            public void onReady(CaptureSession captureSession) {}

            @Override
            public void onClosed(CaptureSession captureSession) {
                // Ignores closes of sessions that were already replaced.
                if(session == captureSession) {
                    session = null;
                    Log.w(TAG, "stopCameraRendering(" + id + ") capture session closed(?!)");
                }
            }
        };
    }

    @Override
    public void barcodeScannerStart(InputManager.BarCodeScanListener l) {
        // Reads the zoom camera's AF modes straight from the headset, so scanning needs a
        // connected headset and existing devices.
        int[] afModes = headset.getCameraCharacteristics(zoomCamera.id).get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

        barcodeCamera = afModes != null && afModes.length > 1
                /* Use the zoom camera when it offers more than one AF mode */
                ? zoomCamera
                /* Only one AF mode: fixed focus, fall back to the wide camera */
                : wideCamera;
        /* Enable the laser pointer */
        headset.setLaserPointer(true);

        // Results arrive through barcodeCaptureListener once the barcode request runs.
        bcsListener = l;

        // While paused, the barcode role takes effect when rendering is next set up.
        if(backendActive)
            restartCameraCaptures();
    }

    @Override
    public void barcodeScannerStop() {
        // Clearing the role makes restartCameraCaptures put the stream request back, or abort
        // captures on a device that no longer streams.
        barcodeCamera = null;
        /* Disable the laser pointer */
        headset.setLaserPointer(false);
        bcsListener = null;

        if(backendActive)
            restartCameraCaptures();
    }
}
