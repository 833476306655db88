/*
 * Keeps process-wide static state for camera input, an AR tracking session and a looping video
 * overlay, and bridges it to a native renderer library that is loaded when the class initialises.
 * Activity lifecycle calls move a three-level state through allowStateTransition, and at each
 * level they create, init, resume, pause or destroy the four input backends held in
 * deviceBackends. Cameras are addressed by one global index, backend slot times BACKEND_MAX_CAMS
 * plus the backend's own camera number, which setActiveCamera and cycleActiveCamera split back
 * apart. Camera selections made before the state reaches initialized are stored and replayed on
 * resume. Starting or stopping AR tracking swaps the current camera's backend through
 * switchBackend, which tears the slot down and brings whatever it then holds back up around a
 * Runnable.
 */
package com.dorvano.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import app.callback2.CallbackTask;
import app.callbacks.SwitchTask;

import com.dorvano.client.application.UiActionDispatcher;
import com.dorvano.client.dependencies.webrtc.activities.ActivityWeakCallback;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.roots.BaseApplication;
import com.dorvano.utilities.IristickMonitor;
import com.dorvano.video.backend.ARCoreBackend;
import com.dorvano.video.backend.Camera2FBBackend;
import com.dorvano.video.backend.Camera2OESBackend;
import com.dorvano.video.backend.InputBackendTracker;
import com.dorvano.video.backend.IristickBackend;
import com.dorvano.video.backend.MoverioBackend;
import com.dorvano.video.backend.UsbUvcBackend;
import com.google.ar.core.ArCoreApk;
import com.syvonia.jfkit.utilities.Utilities;

import tracking.ARBackendFactory;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * All state is static and shared by whichever activity is current, so every caller sees one camera
 * selection, one renderer and one overlay at a time.
 */
public class InputManager {
    private static final String LOGTAG = "InputManager";

    /**
     * Global camera indices. The back and front values sit in backend slot 0, and CAMERA_IRISTICK
     * is BackendIristick times BACKEND_MAX_CAMS, 2 × 16 = 32, which is the first camera of that
     * slot.
     */
    public static final int                    CAMERA_BACK     = 0;
    public static final int                    CAMERA_FRONT    = 1;
    public static final int                    CAMERA_IRISTICK = 32;

    /**
     * Sentinel for no known camera. lastUsedCamera starts here, and notifyCameraChange sets it
     * back here when a backend reports -1.
     */
    public static final int                    CAMERA_INVALID  = -1;

    public static final int                    CAMERA_TYPE_BACK     = 0;
    public static final int                    CAMERA_TYPE_FRONT    = 1;
    public static final int                    CAMERA_TYPE_EXTERNAL = 2;

    static {
        // Runs in the static initialiser, so the library is loaded before any native method of
        // this class can be called.
        System.loadLibrary("acty");
    }

    public static native void setCameraFreezeFrame(boolean enabled);
    public static native void setFPS(int fps);
    public static native boolean isStreamConfigured();
    public static native long initVAD(AssetManager thiz, String modelPath);
    public static native void vadSettings(float eagerness, int minBlock, int auxBlock, int maxBlock);
    public static native long audioProc(ByteBuffer data, int samples, int bytesPerSample, int channels);
    public static native long loadModel(AssetManager thiz, String path);
    public static native long createBitmapModel(Bitmap image, float aspect);
    public static native void deleteModel(long modelId);
    public static native long createTrackable(int width, int height, int kind, int flags, long modelId);
    public static native void updateTrackable(long instId, int width, int height, long modelId);
    public static native void overrideTrackableColor(long instId, int color);
    public static native void deleteTrackable(long instId);
    public static native void clearTrackables();
    public static native boolean continueTrackable(long modelId, int width, int height);
    public static native void enableBarcodeOverlay(boolean enable);
    public static native void enablePerformanceOverlay(boolean enable);
    public static native void nativeSurfaceRotation(int koef);
    public static native void nativeNaturalRotation(int deg); // 0, 180, 270
    public static native FileDescriptor nativeLogFD();
    public static native void nativeLogClose();
    public static native float[] getFrameProjectionMatrix();
    public static native float[] getFrameVPMatrix();
    public static native float[] getViewMatrix();
    public static native float[] getDisplayProjectionMatrix();
    public static native float[] getDisplayVPMatrix();
    public static native int getFrameWidth();
    public static native int getFrameHeight();

    private static native void addFrameBuffer(int w, int h, ByteBuffer bb, FrameCaptureListener listener, boolean oneShot);
    private static native void captureJPEGFrame(int width, int height, int quality, FrameCaptureListener listener);

    /**
     * Single-method interface, so callers can pass a lambda to addFrameBuffer,
     * setOneShotFrameCallback or captureJPEGImage.
     */
    @FunctionalInterface
    public static interface FrameCaptureListener {
        public void onFrameCaptured(int width, int height, ByteBuffer buf);
    }

    // Entry point for the backend camera-change callback
    public static void reportCameraChange(int backendIdx, CameraSelectionCallback cb, int backendCameraIdx, String message) {
        // Converts the backend-local camera number to a global index and records it in
        // lastUsedCamera before the callback runs.
        notifyCameraChange(backendIdx, cb, backendCameraIdx, message);
    }

    /**
     * Registers a caller-owned buffer for repeated capture, with oneShot false. Non-positive
     * dimensions throw before any native call is made.
     */
    public static void addFrameBuffer(int w, int h, ByteBuffer bb, FrameCaptureListener listener) {
        if (w <= 0 || h <= 0) {
            throw new RuntimeException("Invalid width/height");
        }

        addFrameBuffer(w, h, bb, listener, false);
    }

    /**
     * The levels are ordered so code can test them with < and >=. Start and pause lead to
     * initialized, resume leads to started, and stop leads to dead.
     */
    private static final int StateDead = 0;
    private static final int StateInitialized = 1;
    private static final int StateStarted = 2;

    /**
     * Held weakly so a finished activity is not kept alive. Every method that dereferences it
     * assumes some activity has already registered through allowStateTransition.
     */
    static WeakReference<ActivityHost2> activity = null;
    private static int activityState = StateDead;
    private static OrientationEventListener orientationListener = null;
    private static SensorEventListener sensorListener = null;
    /**
     * -1 means not known yet. onActivityStart resets surfaceRotation to -1 before the orientation
     * listener computes it.
     */
    private static int sensorRotation = -1;
    private static int surfaceRotation = -1;
    private static int naturalRotation = -1;
    private static SurfaceView surfaceView = null;
    private static int displayWidth = -1;
    private static int displayHeight = -1;
    private static AssetManager assetManager = null;

    private native static void nativeStartRenderer();
    private native static void nativeStopRenderer();
    private native static void nativeCreateRenderer();
    private native static void nativeDestroyRenderer();
    private native static void nativeSetSurface(Surface sur);

    /**
     * For the activity already held, any change of level is allowed and a repeat of the current
     * level is refused. For a different or vanished activity, only a move to a higher level is
     * allowed, and that activity is then adopted. Example: with activity A started (2), a new
     * activity B calling onActivityPause (level 1) or onActivityResume (level 2) is refused. Once
     * A has stopped (level 0), B's onActivityStart (level 1) is accepted.
     */
    private static boolean allowStateTransition(int nextState, ActivityHost2 ac) {
        boolean sameActivity = false;
        if (activity != null) {
            sameActivity = activity.get() == ac;
            if (sameActivity) {
                return nextState != activityState;
            }
        }

        if (nextState > activityState) {
            activity = new WeakReference<ActivityHost2>(ac);
            if (activityState >= StateInitialized) {
                // Backends built under the previous activity are re-pointed at the new one, so
                // their later init and resume use a live activity.
                for (InputBackend b : deviceBackends)
                    b.setActivity((Activity)ac);
            }
            return true;
        }

        return false;
    }

    /**
     * Delegates only when the active backend reports scanner support. Otherwise the call is
     * dropped and the callback never runs.
     */
    public static void barcodeScannerStart(BarcodeCallback callback) {
        if (lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported()) {
            lastUsedBackend.barcodeScannerStart(callback);
        }
    }

    public static void barcodeScannerStop() {
        if (lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported()) {
            lastUsedBackend.barcodeScannerStop();
        }
    }

    public static void resetTracking() {
        resetTrackingBackend();
    }

    /**
     * Splits the global index. For example, 33 maps to backend 2, camera 1, which exists only if
     * that backend reports at least two cameras.
     */
    public static boolean cameraExists(int cameraIndex) {
        if (cameraIndex < 0) {
            return false;
        }
        final int backendIndex = cameraIndex / BACKEND_MAX_CAMS;
        if (backendIndex < deviceBackends.length && deviceBackends[backendIndex] != null) {
            return deviceBackends[backendIndex].getCameraCount() > cameraIndex % BACKEND_MAX_CAMS;
        } else {
            // Used when the slot holds no backend instance. The whole index is compared against
            // the total camera count, so index 1 with two cameras counts as existing even before
            // any backends are created.
            return cameraIndex < getCameraCount();
        }
    }

    public static Handler cameraHandler() {
        return cameraHandler;
    }

    /**
     * Below initialized this returns without capturing, and the listener is never called.
     */
    public static void captureJPEGImage(int width, int height, int quality, FrameCaptureListener listener) {
        if (activityState < StateInitialized)
            return;

        captureJPEGFrame(width, height, quality, listener);
    }

    /**
     * The aspect is width over height, so a 640 × 480 bitmap gives about 1.333.
     */
    public static long createImageModel(Bitmap image) {
        return createBitmapModel(image, (float)image.getWidth() / image.getHeight());
    }

    // Colors are ARGB
    public static long createTextModel(String text, int textColor, int bgColor) {
        // Renders the text at 300 px into a bitmap sized exactly to its bounds, then builds a
        // model with that bitmap's aspect.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(300.0f);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // ascent is negative, so negating it gives the distance from the top to the baseline. If
        // ascent were -280 and descent 70, the baseline is 280 and the height rounds to 350.
        float baseline = -paint.ascent();
        int width = (int)(paint.measureText(text) + 0.5f);
        int height = (int)(paint.descent() + baseline + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The two-argument overload passes 0, which in ARGB is fully transparent.
        image.eraseColor(bgColor);
        new Canvas(image).drawText(text, 0.0f, baseline, paint);
        return createBitmapModel(image, (float)width / height);
    }

    public static long createTextModel(String text, int textColor) {
        return createTextModel(text, textColor, 0);
    }

    /**
     * Fills slot BackendAR with a tracking-capable backend. Moverio and Iristick slots get their
     * AR variants. Any other slot gets an ARCoreBackend when the application check passes.
     * Otherwise the factory is told ARCore is unavailable and the slot is cleared.
     */
    private static void createTrackingBackend() {
        int index = BackendAR;

        if (BackendAR == InputManager.BackendMoverio) {
            deviceBackends[index] = MoverioBackend.newARInstance();
            return;
        }

        if (BackendAR == InputManager.BackendIristick) {
            deviceBackends[index] = IristickBackend.newARInstance();
            return;
        }

        // Provide ARCoreBackend when it's enabled for the application.
        // isDebugBuild() answers the ARCore setting (AppDelegate).
        if (BaseApplication.getInstance().isDebugBuild()) {
            deviceBackends[BackendAR] = new ARCoreBackend();
            return;
        }

        ARBackendFactory.onARCoreUnavailable();
        deviceBackends[index] = null;
    }

    public static void createTrackingOverlay(final int videoResId) {
        ((Activity)activity.get()).runOnUiThread(() -> {
            mediaPlayer = MediaPlayer.create(((Activity)activity.get()).getApplicationContext(), videoResId);
            mediaPlayer.setLooping(true);

            Log.e(LOGTAG, "EGL create mediaplayer");

            // Asks the native side for an overlay texture sized to the video. The player itself
            // starts only in onMediaTextureReady.
            resumeTrackingOverlay();
        });
    }

    /**
     * A null callback falls back to the listener set by setCameraChangeListener. Below initialized
     * the callback gets the current index with an error message and nothing changes.
     */
    public static void cycleActiveCamera(CameraSelectionCallback cb) {
        if (cb == null)
            cb = cameraChangeCallback;

        if (activityState < StateInitialized) {
            if (cb != null)
                cb.onCameraEvent(lastUsedCamera, "activity is gone");
            return;
        }

        // The next camera tried is one past the current one in the same backend. For example,
        // global index 1 becomes backend 0, camera 2.
        int index = lastUsedCamera / BACKEND_MAX_CAMS;
        int subIndex = lastUsedCamera % BACKEND_MAX_CAMS;

        cycleActiveCamera(index, subIndex+1, cb);
    }

    public static void ensureTrackingBackend() {
        createTrackingBackend();
    }

    public static String debugText() {
        // A lastUsedCamera of -1 gives -1 / 16 = 0 under Java's truncating division, so slot 0 is
        // read in that case.
        int idx = lastUsedCamera / BACKEND_MAX_CAMS;
        return deviceBackends[idx].debugText();
    }

    public static void destroyTrackingOverlay() {
        ((Activity)activity.get()).runOnUiThread(new SwitchTask(5));
    }

    public static void releaseTrackingOverlayMedia() {
        releaseOverlayMedia();
    }

    /**
     * Does nothing when the flag already has the requested value. Otherwise it applies only the
     * lifecycle steps that match the current state, so a backend enabled while dead is first
     * initialised by createBackend on the next start.
     */
    public static void enableBackend(int idx, boolean enable) {
        boolean orig = deviceBackendEnabled[idx];
        if (orig == enable)
            return;

        deviceBackendEnabled[idx] = enable;

        if (enable) {
            Log.e(LOGTAG, "Enabling input backend " + idx);

            if (activityState >= StateInitialized) {
                deviceBackends[idx].setActivity((Activity)activity.get());
                deviceBackends[idx].init();
            }

            if (activityState >= StateStarted) {
                deviceBackends[idx].resume();
            }
        } else {
            Log.e(LOGTAG, "Disabling input backend " + idx);

            // Teardown mirrors setup in reverse: pause only when started, then destroy when at
            // least initialized.
            if (activityState >= StateStarted) {
                deviceBackends[idx].pause();
            }

            if (activityState >= StateInitialized) {
                deviceBackends[idx].destroy();
            }
        }
    }

    public static Handler getCameraHandler() {
        return cameraHandler;
    }

    public static int getSensorRotation() {
        return sensorRotation;
    }

    /**
     * Asks each backend in slot order, and the first one reporting a camera wins. Its local number
     * is offset by 16 per slot, so camera 0 of slot 3 returns 48.
     */
    public static int getActiveCamera() {
        if (activityState < StateInitialized)
            return -1;
        
        int offset=0;
        for (InputBackend b : deviceBackends) {
            int idx = b == null ?
                -1 : b.getActiveCamera();
            if (idx != -1)
                return offset + idx;

            offset += BACKEND_MAX_CAMS;
        }

        return -1;
    }

    /**
     * Can be a pending value stored by setActiveCamera before initialization, not necessarily a
     * camera a backend has opened.
     */
    public static int getActiveOrPendingCamera() {
        return lastUsedCamera;
    }

    public static int getBackCameraCount() {
        // Computed lazily from the camera service on first use. This requires a registered
        // activity to serve as the Context.
        if (backCameraCount < 0) {
            updateCameraCounts((Context)activity.get());
        }

        return backCameraCount;
    }

    public static int getCameraCount() {
        // -1 means never computed. updateCachedCameraCount also refreshes the count on every
        // resume.
        if (cachedCameraCount < 0) {
            updateCachedCameraCount();
        }

        return cachedCameraCount;
    }

    /**
     * Display aspect ratio. For example, 1920 × 1080 gives about 1.78. Both sides stay -1 until
     * set, which yields 1.
     */
    public static float getDAR() {
        return (float)displayWidth / (float)displayHeight;
    }

    public static int getDisplayHeight() {
        return displayHeight;
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static int getNaturalRotation() {
        return naturalRotation;
    }

    /**
     * Stream aspect ratio from the native frame size. The division is in float, so a zero height
     * gives infinity or NaN rather than an exception.
     */
    public static float getSAR() {
        return (float)getFrameWidth() / (float)getFrameHeight();
    }

    public static int getStreamFPS() {
        return streamFPS;
    }

    public static int getStreamPixelCount() {
        return streamPixelCount;
    }

    public static int getSurfaceRotation() {
        return surfaceRotation;
    }

    public static SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Returns the same value as getSurfaceRotation.
     */
    public static int currentSurfaceRotation() {
        return surfaceRotation;
    }

    public static void setDisplayHeight(int height) {
        displayHeight = height;
    }

    public static boolean isARCoreSupported(Context context) {
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(context.getApplicationContext());
        return availability.isSupported();
    }

    public static boolean isARTrackingSupported() {
        return ARBackendFactory.isTrackingSupported();
    }

    public static boolean isBarcodeScannerSupported() {
        return lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported();
    }

    public static boolean isTorchActive() {
        return lastUsedBackend != null && lastUsedBackend.isTorchActive();
    }

    public static void setDisplayWidth(int width) {
        displayWidth = width;
    }

    public static void setSensorRotation(int deg) {
        sensorRotation = deg;
    }

    public static void setSurfaceRotation(int deg) {
        surfaceRotation = deg;
    }

    /**
     * Records the new global index from a backend report before notifying. A backend index of 2
     * with camera 1 stores 33.
     */
    private static void notifyCameraChange(int backendIdx, CameraSelectionCallback cb, int backendCameraIdx, String message) {
        // backendCameraIdx could be -1, meaning that caller has no clue about active camera
        if (backendCameraIdx == -1) {
            lastUsedCamera = -1;
        } else {
            lastUsedCamera = (backendIdx * BACKEND_MAX_CAMS) + backendCameraIdx;
        }
        // cb is dereferenced without a check, so callers must pass a non-null callback.
        cb.onCameraEvent(lastUsedCamera, message);
    }

    /**
     * Stops and frees the player, then drops the texture and surface through pauseTrackingOverlay
     * so nothing stays attached to the released player.
     */
    private static void releaseOverlayMedia() {
        Log.e(LOGTAG, "EGL destroy mediaplayer");

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        pauseTrackingOverlay();
    }

    /**
     * Decodes an asset into a Bitmap, with assetManager set by onActivityCreate. An IOException
     * returns null, and BitmapFactory itself returns null for data it cannot decode. The stream is
     * closed by try-with-resources in both cases.
     */
    private static Bitmap loadImage(String filename) {
        try (InputStream is = assetManager.open(filename)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e(LOGTAG, "loadImage failed: " + filename, e);
            return null;
        }
    }

    /**
     * Uploads the bitmap to mip level 0 of the texture bound to target t. This needs a current GL
     * context on the calling thread.
     */
    private static void loadTexture(int t, Bitmap bm) {
        GLUtils.texImage2D(t, 0, bm, 0);
    }

    public static void setSurface(Surface sur) {
        nativeSetSurface(sur);
    }

    /**
     * Searches from the same index rather than the next one. If the backend now has fewer cameras,
     * the search moves on to camera 0 of the next enabled backend.
     */
    public static void onActiveCameraRemoved() {
        if (activityState >= StateInitialized) {
            int idx = lastUsedCamera / BACKEND_MAX_CAMS;
            int sub = lastUsedCamera % BACKEND_MAX_CAMS;
            cycleActiveCamera(idx, sub, null);
        }
    }

    /**
     * Runs before onActivityStart's state transition. It sets up things that survive across
     * activities: the camera thread, the Iristick SDK, an initial camera choice, the preview view
     * and the asset manager.
     */
    public static void onActivityCreate(ActivityHost2 ac) {
        Activity act = (Activity)ac;

        createCameraThread();

        IristickBackend.sdkInit(act.getApplication());

        if (lastUsedCamera == -1) {
            updateCameraCounts(act);
            // Picks camera 1 when at least two cameras exist, otherwise camera 0, but never below
            // the first enabled backend's offset. For example, two cameras give max(0, 1) = 1.
            lastUsedCamera = Math.max(firstCameraIndex, getCameraCount() < 2 ? 0 : 1);
        }

        // Created only when null, so one static view is reused by later activities.
        if (surfaceView == null) {
            surfaceView = new SurfaceView(act);
        }

        if (assetManager == null) {
            assetManager = act.getAssets();
        }

        if (act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_EXTERNAL)) {
            deviceBackendEnabled[BackendUsbUvc] = false;
            Log.i(LOGTAG, "USB camera support via Camera2 API");
        } else {
            deviceBackendEnabled[BackendUsbUvc] = false;
            Log.i(LOGTAG, "No USB camera support");
        }
    }

    /**
     * Drops from started to initialized. The orientation listener and overlay texture are paused,
     * and the current camera's backend and the native renderer are stopped, while all backends
     * stay initialised for a later resume.
     */
    public static void onActivityPause(ActivityHost2 ac) {
        if (!allowStateTransition(StateInitialized, ac))
            return;

        if (orientationListener != null) {
            orientationListener.disable();
        }

        activityState = StateInitialized;
        Log.i(LOGTAG, "state: initialized");

        pauseTrackingOverlay();
        deviceBackends[lastUsedCamera / BACKEND_MAX_CAMS].pause();
        nativeStopRenderer();
    }

    /**
     * Restarts the renderer and the current camera's backend, replays any pending camera
     * selection, and reattaches the preview surface callback. Only then does it mark the state as
     * started.
     */
    public static void onActivityResume(ActivityHost2 ac) {
        if (!allowStateTransition(StateStarted, ac))
            return;

        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        nativeStartRenderer();

        int idx = lastUsedCamera / BACKEND_MAX_CAMS;

        // Steps cyclically through the slots to the first enabled backend. At least one backend
        // must be enabled for this loop to end.
        if (!deviceBackendEnabled[idx]) {
            for (;;) {
                if (deviceBackendEnabled[idx])
                    break;

                if ((++idx) >= deviceBackendEnabled.length)
                    idx = 0;
            }

            // Switches to camera 0 of that backend. Through the private setActiveCamera, this also
            // resumes it and pauses any previous one.
            setActiveCamera(idx, 0, null);
        } else {
            deviceBackends[idx].resume();
        }

        resumeTrackingOverlay();

        // Replays a selection stored while below initialized. activityState is still initialized
        // here, so setActiveCamera takes its live path.
        setActiveCamera(lastUsedCamera, lastCameraChangeCallback);

        // Attach the preview callback while the view is hidden
        int visibility = surfaceView.getVisibility();
        surfaceView.setVisibility(View.GONE);
        surfaceView.getHolder().addCallback(previewSurfaceCallback);
        surfaceView.setVisibility(visibility);

        // A repeated resume for the same activity is refused by allowStateTransition once this is
        // set.
        activityState = StateStarted;
        // Recounts after the backends are running. This may notify the camera-count listener.
        updateCachedCameraCount();

        Log.i(LOGTAG, "state: started");
    }

    /**
     * Moves from dead to initialized. It creates the renderer, works out the display's natural
     * rotation, starts the orientation and rotation-vector listeners, and builds fresh instances
     * in all four backend slots.
     */
    public static void onActivityStart(ActivityHost2 ac) {
        if (!allowStateTransition(StateInitialized, ac))
            return;

        Activity act = (Activity)ac;

        createCameraThread();

        if (deviceBackendEnabled[BackendIristick]) {
            IristickMonitor.getSharedInstance().start();
        }

        nativeCreateRenderer();
        nativeStartRenderer();

        WindowManager w = act.getWindowManager();
        Display d = w.getDefaultDisplay();
        Point displaySize = new Point();
        d.getRealSize(displaySize);

        // getRotation returns 0 to 3 for quarter turns. One product string is fixed at 180
        // degrees. On API levels S to S_V2 only the rotation's parity counts. Elsewhere the parity
        // is compared with whether the real display size is landscape.
        if (Build.PRODUCT.equals("blade2")) {
            naturalRotation = 180;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            int r = d.getRotation();
            naturalRotation = (r % 2) == 0 ? 0 : 270;
        } else {
            int r = d.getRotation();

            boolean isLandscape = (displaySize.x > displaySize.y);
            boolean isEvenRotation = ((r % 2) == 0);

            // Landscape at rotation 0 or portrait at rotation 1 both match and give 0. Landscape
            // at rotation 1 does not match and gives 270.
            naturalRotation = (isLandscape == isEvenRotation) ? 0 : 270;
        }

        Log.i(LOGTAG, "onActivityStart() naturalRotation: " + naturalRotation + " w:" + displaySize.x + " h:" + displaySize.y + " r:" + d.getRotation() + " display:" + d);

        nativeNaturalRotation(naturalRotation);

        orientationListener = new CameraOrientationListener(act);
        surfaceRotation = -1;
        // Invoked once with -1 right after surfaceRotation is reset, rather than waiting for the
        // first sensor event.
        orientationListener.onOrientationChanged(-1);

        ActivityOrientationListener aol = new ActivityOrientationListener();
        aol.lastOrientation = -1;
        sensorListener = aol;
        SensorManager sm = (SensorManager)act.getSystemService(Context.SENSOR_SERVICE);
        Sensor rv = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        sm.registerListener(sensorListener, rv, SensorManager.SENSOR_DELAY_NORMAL);

        // Every slot gets a new instance, but createBackend initialises only the enabled ones.
        createBackend(BackendAndroid, useCamera2FB ? new Camera2FBBackend() : new Camera2OESBackend());
        createBackend(BackendUsbUvc, new UsbUvcBackend());
        createBackend(BackendIristick, new IristickBackend());
        createBackend(BackendMoverio, new MoverioBackend());

        // Instances from an earlier start were just replaced. A non-null lastUsedBackend is
        // therefore re-pointed at the fresh object in the slot of lastUsedCamera.
        if (lastUsedBackend != null) {
            lastUsedBackend = deviceBackends[lastUsedCamera / BACKEND_MAX_CAMS];
        }

        activityState = StateInitialized;
        Log.i(LOGTAG, "state: initialized");
    }

    /**
     * Moves to dead, releases the renderer, the surface callback, the enabled backends, the sensor
     * listener and the camera thread.
     */
    public static void onActivityStop(ActivityHost2 ac) {
        if (!allowStateTransition(StateDead, ac))
            return;

        activityState = StateDead;
        Log.i(LOGTAG, "state: dead");

        // The state is already dead, so stopARTracking's switchBackend call returns at once. The
        // tracker is still stopped and BackendAR reset.
        if (activeARTracker != null) {
            stopARTracking(activeARTracker);
        }

        destroyTrackingOverlay();

        if (deviceBackendEnabled[BackendIristick]) {
            IristickMonitor.getSharedInstance().stop();
        }

        nativeSetSurface(null);
        surfaceView.getHolder().removeCallback(previewSurfaceCallback);

        // Only enabled backends are destroyed and cleared. Disabled slots keep their uninitialised
        // instance until onActivityStart replaces it.
        for (int i = 0; i < deviceBackends.length; i++) {
            InputBackend b = deviceBackends[i];
            if (b == null)
                continue;

            if (!deviceBackendEnabled[i])
                continue;

            b.destroy();
            deviceBackends[i] = null;
        }

        nativeDestroyRenderer();

        orientationListener = null;
        if (sensorListener != null) {
            SensorManager sm = (SensorManager)((Activity)ac).getSystemService(Context.SENSOR_SERVICE);
            sm.unregisterListener(sensorListener);
            sensorListener = null;
        }
        destroyCameraThread();
    }

    private native static void nativeOverlayTextureInit(int sw, int sh, int xo, int yo);
    private native static void nativeOverlayTextureRelease();

    /**
     * Latches the newest video frame into the texture and returns its 4 × 4 transform as 16
     * floats, or null when no texture exists. updateTexImage must run on the thread whose GL
     * context owns the texture.
     */
    private static float[] onMediaRenderFrame() {
        if (mediaTexture == null)
            return null;

        mediaTexture.updateTexImage();

        float[] mat = new float[16];
        mediaTexture.getTransformMatrix(mat);
        return mat;
    }

    /**
     * Wraps the GL texture id in a SurfaceTexture and a Surface, routes the player's output to it,
     * and starts playback. mediaPlayer must already exist.
     */
    private static void onMediaTextureReady(int id) {
        mediaTexture = new SurfaceTexture(id);
        mediaSurface = new Surface(mediaTexture);
        mediaPlayer.setSurface(mediaSurface);
        mediaPlayer.start();
        Log.e(LOGTAG, "Created media surface");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MoverioBackend.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Pauses playback but keeps the player, so resumeTrackingOverlay can rebuild the texture
     * later. The native texture is released before the SurfaceTexture and Surface that feed it.
     */
    private static void pauseTrackingOverlay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        if (mediaTexture != null) {
            nativeOverlayTextureRelease();
            mediaTexture.release();
            mediaTexture = null;
            if (mediaSurface != null) {
                mediaSurface.release();
                mediaSurface = null;
            }
        }
    }

    /**
     * The new values are stored before the backend is asked to reconfigure.
     */
    public static void reconfigureStream(int t, int fps) {
        streamPixelCount = t;
        streamFPS = fps;

        InputBackend backend = lastUsedBackend;
        if (backend != null) {
            backend.reconfigureStream();
        }
    }

    /**
     * Puts a fresh, uninitialised instance of the slot's usual type into slot BackendAR. With
     * BackendAR at -1 no branch matches and nothing changes.
     */
    private static void resetTrackingBackend() {
        int idx = BackendAR;

        if (idx == BackendAndroid) {
            InputBackend b = useCamera2FB ? new Camera2FBBackend() : new Camera2OESBackend();
            deviceBackends[idx] = b;
            return;
        }
        if (idx == BackendMoverio) {
            InputBackend b = new MoverioBackend();
            deviceBackends[idx] = b;
            return;
        }
        if (idx == BackendIristick) {
            InputBackend b = new IristickBackend();
            deviceBackends[idx] = b;
            return;
        }
        if (idx == BackendUsbUvc) {
            InputBackend b = new UsbUvcBackend();
            deviceBackends[idx] = b;
            return;
        }
    }

    private static void resumeTrackingOverlay() {
        if (mediaPlayer != null) {
            nativeOverlayTextureInit(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), -1, -171);
        }
    }

    /**
     * Below initialized, the index and callback are only stored for onActivityResume to replay.
     * Otherwise the global index is split and applied at once.
     */
    public static void setActiveCamera(int idx, CameraSelectionCallback cb) {
        if (cb == null)
            cb = cameraChangeCallback;

        if (activityState < StateInitialized) {
            lastUsedCamera = idx;
            lastCameraChangeCallback = cb;
            return;
        }

        int index = idx / BACKEND_MAX_CAMS;
        int subIndex = idx % BACKEND_MAX_CAMS;
        setActiveCamera(index, subIndex, cb);

        // Once applied, the stored callback is dropped. A later resume replays lastUsedCamera with
        // the default listener instead.
        lastCameraChangeCallback = null;
    }

    public static void setCameraChangeListener(CameraSelectionCallback cb) {
        cameraChangeCallback = cb;
    }

    public static void setCameraCountListener(ConfigListener cb) {
        cameraCountCallback = cb;
    }

    public static void setCameraExposure(float expo) {
    }

    public static void setCameraOffsetY(float a) {
        try {
            // The cast throws for any other backend type, and the catch turns that into a no-op.
            IristickBackend ib = (IristickBackend)lastUsedBackend;
            ib.setCameraOffsetY(a);
        } catch (Throwable e) {
            // Ignore if it's not Iristick
        }
    }

    public static void setCameraZoomLevel(float k) {
        InputBackend backend = lastUsedBackend;
        if (backend != null) {
            backend.setCameraZoomLevel(k);
        }
    }

    /**
     * Allocates a direct buffer at 1.5 bytes per pixel of the current native frame size and
     * registers it for a single capture. For example, 1280 × 720 gives 1,382,400 bytes.
     */
    public static void setOneShotFrameCallback(FrameCaptureListener l) {
        int w = getFrameWidth();
        int h = getFrameHeight();

        if (w <= 0 || h <= 0) {
            throw new RuntimeException("Invalid width/height");
        }

        int size = w * h * 3 / 2;
        ByteBuffer bb = ByteBuffer.allocateDirect(size);
        addFrameBuffer(w, h, bb, l, true);
    }

    /**
     * Uses the backend of the current camera as the AR slot and swaps it through switchBackend. If
     * the swap throws, it swaps again with the other task and returns null. On success it creates
     * and starts a tracker on the slot's new instance and remembers it for onActivityStop.
     */
    public static InputBackendTracker startARTracking(TrackerConfig config) {
        if (activityState < StateInitialized)
            return null;

        BackendAR = lastUsedCamera / BACKEND_MAX_CAMS;

        try {
            switchBackend(new SwitchTask(6));

        } catch (Throwable e) {
            Log.w(LOGTAG, "startARTracking() failed", e);
            switchBackend(new SwitchTask(7));
            return null;
        }

        InputBackend b = deviceBackends[BackendAR];

        activeARTracker = b.createTracker(config);
        activeARTracker.startTracking();
        return activeARTracker;
    }

    /**
     * Stops the tracker and swaps the AR slot back.
     */
    public static void stopARTracking(InputBackendTracker tracker) {
        tracker.stopTracking();
        activeARTracker = null;

        switchBackend(new SwitchTask(7));

        // Reset only after switchBackend, which indexes deviceBackends with BackendAR.
        BackendAR = -1;
    }

    /**
     * Replaces the backend in slot BackendAR in a fixed order. It hides the preview, detaches the
     * native surface, pauses and destroys the old instance with the renderer stopped, then runs
     * the action. Whatever instance the slot then holds is initialised, resumed when started, and
     * given back the previous camera. The view's visibility is restored even if a step throws.
     */
    private static void switchBackend(Runnable action) {
        if (activityState < StateInitialized)
            return;

        int visibility = surfaceView.getVisibility();
        surfaceView.setVisibility(View.GONE);

        nativeSetSurface(null);

        // Prefers the camera a backend actually has open, and falls back to the recorded or
        // pending one.
        int lastCamera = getActiveCamera();
        if (lastCamera == -1)
            lastCamera = lastUsedCamera;

        if (activityState >= StateStarted) {
            deviceBackends[BackendAR].pause();
        }

        nativeStopRenderer();

        deviceBackends[BackendAR].destroy();

        try {
            // Checked before the action because the action may replace the slot's instance. The
            // saved answer decides whether lastUsedBackend follows the new one.
            boolean isLastUsed = lastUsedBackend == deviceBackends[BackendAR];
            action.run();
            if (isLastUsed) {
                lastUsedBackend = deviceBackends[BackendAR];
            }

            deviceBackends[BackendAR].setActivity((Activity)activity.get());
            deviceBackends[BackendAR].init();

            nativeStartRenderer();

            if (activityState >= StateStarted) {
                deviceBackends[BackendAR].resume();
            }

            setActiveCamera(lastCamera, null);

        } finally {
            surfaceView.setVisibility(visibility);
        }
    }

    /**
     * Returns false when there is no active backend. Otherwise it returns the backend's own
     * result.
     */
    public static boolean toggleTorch(boolean enable) {
        InputBackend backend = lastUsedBackend;
        if (backend == null)
            return false;
        return backend.toggleTorch(enable);
    }

    /**
     * Without an Android backend instance, the total comes from the camera service: one each for
     * any front and any back camera, plus the external ones. Otherwise it is the sum of every
     * backend's own count. The listener is notified only when the total changes.
     */
    public static void updateCachedCameraCount() {
        int count = 0;
        if (deviceBackends[BackendAndroid] == null) {
            if (internalCameraCount < 0) {
                updateCameraCounts((Activity)activity.get());
            }
            count = internalCameraCount + externalCameraCount;
        } else {
            for (InputBackend b : deviceBackends) {
                count += b == null ? 0 : b.getCameraCount();
            }
        }

        if (cachedCameraCount != count) {
            cachedCameraCount = count;
            if (cameraCountCallback != null) {
                // The registered listener must be an ActivityWeakCallback whose referenced
                // activity is a WebRtcActivity, or these casts throw.
                WebRtcActivity activity = (WebRtcActivity)((ActivityWeakCallback) InputManager.cameraCountCallback).activityRef.get();
                UiActionDispatcher uitask = new UiActionDispatcher(5);
                Utilities.i(activity, uitask, null);
            }
        }
    }

    /**
     * Counts lenses from the camera service. A logical camera counts each of its physical cameras
     * from API P on, and at least 1. On any failure the error is logged and the counts may be left
     * partly updated.
     */
    private static void updateCameraCounts(Context ctx) {
        try {
            CameraManager mgr = (CameraManager)ctx.getSystemService(Context.CAMERA_SERVICE);

            externalCameraCount = 0;
            backCameraCount = 0;
            int frontCameraCount = 0;

            for (String id : mgr.getCameraIdList()) {
                CameraCharacteristics cc = mgr.getCameraCharacteristics(id);

                int sub = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    sub = cc.getPhysicalCameraIds().size();
                }
                switch (cc.get(CameraCharacteristics.LENS_FACING)) {
                    case CameraCharacteristics.LENS_FACING_BACK:
                        backCameraCount += Math.max(1, sub);
                        break;
                    case CameraCharacteristics.LENS_FACING_FRONT:
                        frontCameraCount += Math.max(1, sub);
                        break;
                    case CameraCharacteristics.LENS_FACING_EXTERNAL:
                        externalCameraCount += 1;
                        break;
                }
            }
            // This yields 0 to 2, not a lens total. For example, back 3 and front 1 give 2.
            internalCameraCount = (frontCameraCount > 0 ? 1 : 0) + (backCameraCount > 0 ? 1 : 0);

        } catch (Throwable e) {
            Log.e(LOGTAG, "Failed retrieving camera list", e);
        }
    }

    /**
     * Inverts the backend's reported state. With no backend, isTorchActive is false, so this asks
     * to enable and returns false.
     */
    public static boolean toggleTorch() {
        return toggleTorch(!isTorchActive());
    }

    /**
     * Accepts the first enabled backend whose count exceeds sub. Otherwise it moves cyclically to
     * the next slot with sub reset to 0. For example, if backend 0 has two cameras and sub is 2,
     * slots 1 and 2 are disabled and slot 3 has none, the search wraps to camera 0 of backend 0.
     */
    private static void cycleActiveCamera(int idx, int sub, CameraSelectionCallback cb) {
        for (int tries = 0; ; tries++) {
            if (deviceBackendEnabled[idx]) {
                if (sub < deviceBackends[idx].getCameraCount())
                    break;
            }

            // After four moves, every slot and the starting slot at camera 0 have been tried, so
            // the callback receives the unchanged index with an error.
            if (tries == deviceBackends.length) {
                if (cb != null)
                    cb.onCameraEvent(lastUsedCamera, "No camera available");
                return;
            }

            if ((++idx) >= deviceBackends.length) {
                idx = 0;
            }
            sub = 0;
        }

        setActiveCamera(idx, sub, cb);
    }

    /**
     * Pauses the previous backend and resumes the new one only when the backend changes. It then
     * records the global index and lets the backend open the camera. The callback is wrapped with
     * the backend index.
     */
    private static void setActiveCamera(int backendIdx, int subIndex, CameraSelectionCallback cb) {
        if (!deviceBackendEnabled[backendIdx]) {
            if (cb != null) {
                cb.onCameraEvent(lastUsedCamera, "Backend is disabled");
            }
            return;
        }

        InputBackend backend = deviceBackends[backendIdx];

        if (lastUsedBackend != backend) {
            if (lastUsedBackend != null) {
                lastUsedBackend.pause();
            }
            backend.resume();
        }

        lastUsedBackend = backend;
        lastUsedCamera = (backendIdx * BACKEND_MAX_CAMS) + subIndex;
        backend.setActiveCamera(subIndex, cb == null ? null : new CallbackTask(backendIdx, cb, 7));
    }

    /**
     * One shared instance, so onActivityResume and onActivityStop add and remove the same object.
     */
    private static final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceCallback();

        /*
         * Input backends
         */

    public  static final int                    BACKEND_MAX_CAMS    = 16;
    /**
     * Slot numbers into deviceBackends and deviceBackendEnabled. Each slot owns a block of 16
     * global camera indices.
     */
    public  static final int                    BackendAndroid      = 0;
    public  static final int                    BackendUsbUvc       = 1;
    public  static final int                    BackendIristick     = 2;
    public  static final int                    BackendMoverio      = 3;

    /**
     * Slot swapped for AR tracking. It is -1 whenever no tracking is active.
     */
    public  static int                          BackendAR = -1;

    /**
     * Picks the Camera2 FB backend over the OES one on a single product string. This applies both
     * in onActivityStart and in resetTrackingBackend.
     */
    public  static final boolean                useCamera2FB        = Build.PRODUCT.equals("embt4eu");

    private static int lastUsedCamera                               = CAMERA_INVALID;
    /**
     * Callback stored with a pending selection made before initialization. It is replayed by
     * onActivityResume.
     */
    private static CameraSelectionCallback lastCameraChangeCallback    = null;
    /**
     * Default listener used whenever a camera request passes a null callback.
     */
    private static CameraSelectionCallback cameraChangeCallback        = null;

    /**
     * Stream request defaults: 921,600 pixels at 15 fps. reconfigureStream changes them.
     */
    private static int streamPixelCount                             = 1280*720;
    private static int streamFPS                                    = 15;

    /**
     * -1 marks a count not yet read from the camera service.
     */
    private static int internalCameraCount                          = -1;
    private static int externalCameraCount                          = -1;
    private static int backCameraCount                              = -1;
    private static int cachedCameraCount                            = -1;

    /**
     * Thread and handler are created together by createCameraThread and cleared together by
     * destroyCameraThread. The handler being null means no thread exists.
     */
    private static HandlerThread cameraThread                       = null;
    private static Handler cameraHandler                            = null;
 
    private static ConfigListener cameraCountCallback          = null;

    /**
     * Indexed by the Backend slot numbers. Slots are null before the first start and after
     * onActivityStop clears enabled ones.
     */
    private static final InputBackend[] deviceBackends              = new InputBackend[4];
    private static final boolean[] deviceBackendEnabled             = {true, false, false, true}; // Android, UsbUvc, Iristick, Moverio

    private static InputBackend lastUsedBackend                    = null;

    /**
     * Global index of the first camera of the first enabled backend. The static block below
     * computes it, and it is 0 with slot 0 enabled.
     */
    private static final int firstCameraIndex;

    /**
     * Stores the instance even for a disabled slot, but gives it the activity and initialises it
     * only when enabled.
     */
    private static void createBackend(int idx, InputBackend b) {
        deviceBackends[idx] = b;
        if (!deviceBackendEnabled[idx])
            return;

        b.setActivity((Activity)activity.get());
        b.init();
    }

    /**
     * Safe to call twice: onActivityCreate and onActivityStart both call it, and the second call
     * returns early.
     */
    private static void createCameraThread() {
        if (cameraHandler != null)
            return;

        cameraThread = new HandlerThread("CameraThread");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    private static void destroyCameraThread() {
        if (cameraHandler == null)
            return;

        // quitSafely lets messages already due run before the looper stops. The fields are cleared
        // so the next start creates a new thread.
        cameraThread.quitSafely();

        cameraThread = null;
        cameraHandler = null;
    }

    static {
        // Adds 16 per disabled slot until the first enabled one. For example, if slot 0 were
        // disabled and slot 1 enabled, the result would be 16.
        int base = 0;
        for (boolean x : deviceBackendEnabled) {
            if (x)
                break;
            base += BACKEND_MAX_CAMS;
        }
        firstCameraIndex = base;
    }

        /*
         * Video overlay
         */

    private static MediaPlayer mediaPlayer                          = null;
    /**
     * Texture and surface exist only between onMediaTextureReady and pauseTrackingOverlay.
     * onMediaRenderFrame treats a null texture as no frame.
     */
    private static SurfaceTexture mediaTexture                      = null;
    private static Surface mediaSurface                             = null;

    /**
     * Set by startARTracking and cleared by stopARTracking. onActivityStop checks it to end a
     * session that is still running.
     */
    private static InputBackendTracker activeARTracker = null;

    /**
     * Not instantiable, since every member is static.
     */
    private InputManager() {
    }


    public static final int AR_TYPE_POLYGON    = 0;
    public static final int AR_TYPE_MODEL      = 1;
    public static final int AR_TYPE_TEXTURE    = 2;

    public static final int AR_FLAG_STREAM_COORDINATES   = 1;
    public static final int AR_FLAG_DISPLAY_COORDINATES  = 0;

    public static final int AR_FLAG_DRAW_SCALE_ROTATE    = 0;
    public static final int AR_FLAG_DRAW_SPAN            = 256;

    /**
     * The flags are separate bits meant to be OR-ed together, and zero-valued names mark the
     * default when a bit is clear. For example, AR_FLAG_ANIM_ROTATE_Y | AR_FLAG_ANIM_FAST is
     * 131072 + 4194304 = 4325376.
     */
    public static final int AR_FLAG_ANIM_FAST            = 1 << 22;
    public static final int AR_FLAG_ANIM_SLOW            = 0;

    public static final int AR_FLAG_ANIM_NONE            = 0;
    public static final int AR_FLAG_ANIM_ROTATE_X        = 1 << 16;
    public static final int AR_FLAG_ANIM_ROTATE_Y        = 1 << 17;
    public static final int AR_FLAG_ANIM_ROTATE_Z        = 1 << 18;

    public static final int AR_FLAG_ANIM_REVERSE         = 1 << 19;

    public static final int AR_FLAG_ANIM_SCALE_2X        = 1 << 20;
    public static final int AR_FLAG_ANIM_SCALE_3X        = 1 << 21;

    public static final int AR_FLAG_ANIM_EASE_IN_LINEAR   = 0;
    public static final int AR_FLAG_ANIM_EASE_IN_CUBIC    = 1 << 23;

    public static final int AR_FLAG_ANIM_EASE_OUT_LINEAR  = 0;
    public static final int AR_FLAG_ANIM_EASE_OUT_CUBIC   = 1 << 24;

    public static final int AR_FLAG_ASYNC                 = 1 << 2;

}
