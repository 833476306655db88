/*
 * Drives one device camera through the Android Camera2 API and feeds its frames to native code
 * through an ImageReader. Camera ids are collected into an ordered list, and a caller picks one by
 * index. Opening, closing and rendering setup run as Runnables posted to the InputManager camera
 * handler, and the device and session callbacks arrive on that same handler. Once a device opens,
 * its characteristics fix the stream and still sizes, a capture session is created on the reader's
 * surface, and a repeating request carries the zoom, torch and control settings. Callers that must
 * block either poll fields for a few seconds or wait on the handler object's monitor, which the
 * rendering paths wake with notifyAll.
 */
package com.dorvano.video.backend;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputBackend;
import com.dorvano.video.InputManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*
    Camera backend using the Camera2 API.
 */
public class Camera2FBBackend extends InputBackend {
    private static final String LOGTAG = "Camera2FBBackend";

    /**
     * Native hooks; nativeSetImageReader receives the current reader, or null just before that
     * reader is closed.
     */
    private native void nativeCameraClosed();
    private native void nativeCameraChanged(int facing,int rotation);
    private native void nativeCameraReset();
    private native void nativeSetImageReader(ImageReader reader);
    private native void nativeStart();
    private native void nativeStop();

    /**
     * These flags gate CONTROL_MODE, FLASH_MODE and SCALER_CROP_REGION in each repeating request;
     * useZoom is cleared at class load for the listed product names.
     */
    private static boolean useControl = true;
    private static boolean useFlash = true;
    private static boolean useZoom = true;

    static {
        //Broken 'SCALER_CROP_REGION' implementations
        String[] brokenScalerModels = {"sdm710", "OnePlus5T", "guamp_retailen" };
        // This is an exact match on Build.PRODUCT, and the first hit disables crop-region zoom for
        // the whole process.
        for (String broken : brokenScalerModels) {
            if (broken.equals(Build.PRODUCT)) {
                Log.w(LOGTAG, "Disabling broken camera2 zoom on " + Build.PRODUCT);
                useZoom = false;
                break;
            }
        }
    }

    /**
     * Per-device flags are set once from Build.PRODUCT and Build.ID. isBT40CamFlipped lets an
     * external side camera take the first slot, the offset is added to the reported rotation, and
     * cameraZoom10Required sends a crop region even at 1x zoom.
     */
    private static boolean isBT40CamFlipped = false;
    private static int cameraNaturalRotationOffset = 0;
    private static boolean cameraZoom10Required = false;

    static {
        // Both the product pattern and the build id pattern must match.
        if (Build.PRODUCT.matches("embt4(eu|ww)") && Build.ID.matches(".*_[A-Z]+(1\\.[1-9]|2)\\..*")) {
            isBT40CamFlipped = true;
        }
        if (Build.PRODUCT.matches("m[34]00|m4000")) {
            cameraNaturalRotationOffset = 180;
        }
        cameraZoom10Required = Build.PRODUCT.equals("m300");
    }

    private CameraManager cameraManager = null;
    /**
     * Selectable camera ids in index order: the first slot, then the front camera, then the
     * remaining one. updateCameraList rebuilds this list.
     */
    private LinkedList<String> cameraIds = new LinkedList<>();
    /**
     * Set in onOpened and cleared in onClosed; waitCameraClose polls it.
     */
    private CameraDevice activeCameraDevice = null;

    private boolean torchActive = false;

    private ImageReader imageReader = null;
    private CameraCaptureSession captureSession = null;
    /**
     * True between resume and pause or destroy; a device that opens while it is false is closed at
     * once.
     */
    private boolean backendActive = false;

    /**
     * Stream settings read at the last characteristics update; reconfigureStream compares the
     * pixel count against the current one to decide whether to rebuild.
     */
    private int requestedPixelCount = 0;
    private int requestedFPS = 0;

    /**
     * The frame values configure the repeating stream reader and the image values configure the
     * still-capture reader; updateCameraCharacteristics refills both.
     */
    private int frameFormat;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int imageFormat;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private boolean cameraFlashAvailable = false;
    /**
     * Lets the torch be driven through CameraManager when the active camera reports no flash.
     */
    private final boolean useAnyTorch = Build.PRODUCT.matches("embt4(eu|ww)");

    /**
     * The requested zoom level; startCaptureSession clamps it to cameraMaxZoomLevel, and
     * cameraZoomRect is the sensor active array the crop is taken from.
     */
    private float cameraZoomLevel = 1.0f;
    private float cameraMaxZoomLevel = 1.0f;
    private Rect cameraZoomRect = null;

    private boolean cameraSupportsStillImage = true;
    private int cameraSensorOrientation = 0;
    private boolean hasFrontCamera = false;
    private int internalCameraCount = 0;
    /**
     * Set once openCamera is issued and cleared by onOpened, onError and the non-active
     * onDisconnected path; waitCameraOpen polls it.
     */
    private boolean cameraOpening = false;
    /**
     * Counts completed frames of the current repeating request, matched by captureSequenceId,
     * which is -1 when no request runs; switchFrameMode waits for this count to reach 5.
     */
    private int captureFrameIndex = 0;
    private int captureSequenceId = -1;
    /**
     * Selects the still-image size, format and template over the stream ones.
     */
    private boolean stillCapture = false;

    /**
     * openCamera passes the camera handler, so these callbacks run in order with the steps posted
     * to that handler.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onClosed(CameraDevice camera) {
            // Ignores a close of any device that is not the active one, such as a device already
            // rejected in onOpened.
            if (activeCameraDevice == null || !activeCameraDevice.getId().equals(camera.getId()))
                return;

            // Drops a queued rendering init so it cannot run after the device is gone; clearing
            // activeCameraDevice ends waitCameraClose.
            InputManager.cameraHandler().removeCallbacks(initProc);
            Log.i(LOGTAG, "onClosed() camera " +  camera.getId());
            activeCameraDevice = null;
            activeCamera = -1;
        }

        @Override
        public void onDisconnected(CameraDevice camera)  {
            Log.w(LOGTAG, "onDisconnected() camera " +  camera.getId());
            cameraNotifyCallback("Camera disconnected");

            // A device that never became active is just closed, and clearing cameraOpening
            // releases waitCameraOpen.
            if (activeCameraDevice == null || !activeCameraDevice.getId().equals(camera.getId())) {
                camera.close();
                cameraOpening = false;
                return;
            }
            // activeCamera is cleared before the shutdown; the device object stays set until
            // onClosed arrives.
            activeCamera = -1;
            shutdownCamera(Camera2FBBackend.this);

            InputBackend.onActiveDeviceRemoved();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.w(LOGTAG, "onError() camera " +  camera.getId() + ": " + error);
            cameraNotifyCallback("Code " + error);
            cameraOpening = false;

            // An error while opening leaves no active device, so the new device is closed. If a
            // camera is still selected, reopenProc retries after 100 ms; it is removed first so
            // repeated errors queue only one retry.
            if (activeCameraDevice == null) {
                camera.close();
                if (usedCameraId != null) {
                    InputManager.cameraHandler().removeCallbacks(reopenProc);
                    InputManager.cameraHandler().postDelayed(reopenProc, 100);
                }
                return;
            }

            // For an active device, the shutdown and the retry are posted rather than run inside
            // the callback.
            InputManager.cameraHandler().post(new Runnable() {
                @Override
                public void run() {
                    shutdownCamera(Camera2FBBackend.this);
                    if (usedCameraId != null) {
                        InputManager.cameraHandler().removeCallbacks(reopenProc);
                        InputManager.cameraHandler().postDelayed(reopenProc, 100);
                    }
                }
            });
        }

        @Override
        public void onOpened(CameraDevice camera) {
            // The backend may have been paused while openCamera was pending.
            if (!backendActive) {
                Log.i(LOGTAG, "onOpened() camera " +  camera.getId() + " - closing as backend is inactive");
                camera.close();
                cameraOpening = false;
                return;
            }
            activeCameraDevice = camera;
            // pendingCamera holds the index last passed to setActiveCamera.
            activeCamera = pendingCamera;
            refreshCameraCharacteristics(Camera2FBBackend.this);
            clearStillCapture(Camera2FBBackend.this);

            // The native facing code is 2 for indexes past the internal cameras, 1 for index 1
            // when a front camera exists, and 0 otherwise. For external cameras the rotation is
            // (offset + 360 - natural rotation) % 360, so an offset of 180 with a natural rotation
            // of 90 gives 90.
            int activeCamera = readActiveCamera(Camera2FBBackend.this);

            if (activeCamera >= getInternalCameraCount(Camera2FBBackend.this)) {
                int rotation = getNaturalRotationOffset() + 360 - InputManager.getNaturalRotation();
                notifyNativeCameraChanged(Camera2FBBackend.this, 2, rotation % 360);
            } else {
                if (!hasFrontCamera(Camera2FBBackend.this) || activeCamera != 1) {
                    notifyNativeCameraChanged(Camera2FBBackend.this, 0, getNaturalRotationOffset());
                } else {
                    notifyNativeCameraChanged(Camera2FBBackend.this, 1, getNaturalRotationOffset());
                }
            }

            InputBackend.onCameraPositionChanged(activeCamera);

            Log.i(LOGTAG, "onOpened() camera " +  camera.getId());
            // Removed before posting so only one init is queued.
            InputManager.cameraHandler().removeCallbacks(initProc);
            InputManager.cameraHandler().post(initProc);
            InputBackend.startVideoSource();
            // A null message reports success to the one-shot selection listener.
            cameraNotifyCallback(null);

            // Cleared last, so waitCameraOpen returns only after the init step is queued.
            cameraOpening = false;
        }
    };

    private final CameraManager.AvailabilityCallback cameraAvailabilityCallback = new CameraManager.AvailabilityCallback() {
        @Override
        public void onCameraAvailable(String cameraId) {
            Log.i(LOGTAG, "onCameraAvailable() camera " + cameraId + " - updateCameraList()");
            // Any availability change, in either direction, rebuilds the id list.
            refreshCameraList(Camera2FBBackend.this);
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            Log.i(LOGTAG, "onCameraUnavailable() camera " + cameraId +" - updateCameraList()");
            refreshCameraList(Camera2FBBackend.this);
        }
    };

    private final CameraCaptureSession.StateCallback captureCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.i(LOGTAG, "initCameraRendering() - createCaptureSession() configured");
            // Sets the repeating request on the new session and wakes the waiters.
            startCaptureSessionFor(Camera2FBBackend.this, session);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e(LOGTAG, "initCameraRendering() - createCaptureSession() failed for some reason");
            // Wakes threads blocked in reconfigureStream or switchFrameMode even though no session
            // exists.
            synchronized (InputManager.cameraHandler()) {
                InputManager.cameraHandler().notifyAll();
            }
        }
    };

    /**
     * Single instances, so removeCallbacks really drops a pending step and repeated requests
     * collapse into one.
     */
    private final Runnable reconfigProc = new Camera2FBDispatcher(this, 6);
    private final Runnable initProc = new Camera2FBDispatcher(this, 0);
    private final Runnable reopenProc = new Camera2FBDispatcher(this, 1);
    private final Runnable openProc = new Camera2FBDispatcher(this, 4);
    /**
     * The camera id chosen by setActiveCamera, or null after an invalid index. cameraOpen opens
     * only this id and keeps retrying while it is missing from cameraIds.
     */
    private String usedCameraId = null;

    /**
     * activeCamera is -1 while no device is open; pendingCamera starts at index 1.
     */
    private int activeCamera = -1;
    private int pendingCamera = 1;

    /**
     * A one-shot listener, cleared after its first event.
     */
    private CameraSelectionCallback cameraChangeListener = null;

    /**
     * Walks preferred in order and returns the first value also present in format, so argument
     * order sets the preference; returns 0 when nothing matches.
     */
    private int firstFormat(int[] format,int ... preferred) {
        for (int test : preferred) {
            for (int have : format) {
                if (have == test) {
                    return test;
                }
            }
        }
        return 0;
    }

    /**
     * Needs an opened device. Each early failure wakes waiters on the handler monitor, while a
     * normal run leaves the wake-up to the capture session callbacks.
     */
    private void initCameraRendering() {
        if (activeCameraDevice == null) {
            Log.w(LOGTAG, "initCameraRendering() camera not yet opened");
            synchronized (InputManager.cameraHandler()) {
                InputManager.cameraHandler().notifyAll();
            }
            return;
        }
        if (imageReader != null && captureSession != null) {
            Log.i(LOGTAG, "initCameraRendering() ignored - session already exists");
            return;
        }
        // A reader that already exists is kept when only the session is missing, and its surface
        // is the session's only output.
        if (imageReader == null) {
            setupImageReader();
        }
        try {
            List<Surface> outputSurfaces = new LinkedList<>();
            outputSurfaces.add(imageReader.getSurface());
            activeCameraDevice.createCaptureSession(outputSurfaces, captureCallback, InputManager.cameraHandler());
            Log.i(LOGTAG, "initCameraRendering() - createCaptureSession() completed");
        } catch (Throwable e) {
            Log.e(LOGTAG, "initCameraRendering() - createCaptureSession() failed",e);
            synchronized (InputManager.cameraHandler()) {
                InputManager.cameraHandler().notifyAll();
            }
        }
    }

    /**
     * The order matters: the old reader and session are released before the characteristics pick
     * new sizes, and the new reader is built from those sizes.
     */
    private void reconfigureRendering() {
        stopCameraRendering();
        updateCameraCharacteristics();
        initCameraRendering();
    }

    private void reapplyZoomSession() {
        /* called when zoom level has changed */
        startCaptureSession(captureSession);
    }

    private void retryCaptureSession(CameraCaptureSession session) {
        startCaptureSession(session);
    }

    private void reapplyTorchSession() {
        /* called when torch is turned on/off */
        startCaptureSession(captureSession);
    }

    /**
     * Busy-yields for up to 3000 ms until onClosed clears activeCameraDevice, and returns silently
     * on timeout.
     */
    private void waitCameraClose() {
        long waitUntil = System.currentTimeMillis() + 3000;
        while (activeCameraDevice != null && waitUntil >= System.currentTimeMillis()) {
            Thread.yield();
        }
    }

    /**
     * Busy-yields for up to 3000 ms while an open is in flight, and returns silently on timeout.
     */
    private void waitCameraOpen() {
        long waitUntil = System.currentTimeMillis() + 3000;
        while (cameraOpening && waitUntil >= System.currentTimeMillis()) {
            Thread.yield();
        }
    }

    /**
     * Releases the reader and session before closing the device. stopVideoSource and
     * nativeCameraClosed run only if a device was open, and activeCameraDevice itself is cleared
     * later in onClosed.
     */
    private void cameraClose() {
        stopCameraRendering();
        if (activeCameraDevice != null) {
            Log.i(LOGTAG, "closing camera " +  activeCameraDevice.getId());
            activeCameraDevice.close();

            InputBackend.stopVideoSource();
            nativeCameraClosed();
        }
    }

    /**
     * Does nothing when the backend is inactive or when the selected id is already the open
     * device. While another open is in flight, the step is reposted with no delay; an id missing
     * from cameraIds, or a thrown error, retries after 100 ms.
     */
    private void cameraOpen() {
        if (!backendActive) {
            return;
        }
        if (activeCameraDevice != null && activeCameraDevice.getId().equals(usedCameraId)) {
            Log.i(LOGTAG, "cameraOpen() camera " + usedCameraId + " already active");
            return;
        }
        if (cameraOpening) {
            InputManager.cameraHandler().post(openProc);
            return;
        }
        try {
            if (!cameraIds.contains(usedCameraId)) {
                Log.w(LOGTAG, "cameraOpen() the device is unavailable.. try later");
                InputManager.cameraHandler().postDelayed(openProc, 100);
                return;
            }
            Log.i(LOGTAG, "cameraOpen() using " + usedCameraId);
            cameraManager.openCamera(usedCameraId, cameraStateCallback, InputManager.cameraHandler());
            // Set after the call, so if openCamera throws, the flag stays false and a retry is
            // posted.
            cameraOpening = true;
        } catch (Throwable e) {
            Log.e(LOGTAG, "cameraOpen() failed", e);
            cameraNotifyCallback(e.getMessage());
            InputManager.cameraHandler().postDelayed(openProc, 100); //retry in 100ms
        }
    }

    /**
     * These public static wrappers give code holding a backend reference access to its private
     * steps and fields.
     */
    public static void initRendering(Camera2FBBackend backend) {
        backend.initCameraRendering();
    }

    public static void notifyCameraCallback(Camera2FBBackend backend, String msg) {
        backend.cameraNotifyCallback(msg);
    }

    public static int readActiveCamera(Camera2FBBackend backend) {
        return backend.activeCamera;
    }

    public static int getInternalCameraCount(Camera2FBBackend backend) {
        return backend.internalCameraCount;
    }

    public static void assignActiveCameraDevice(Camera2FBBackend backend, CameraDevice device) {
        backend.activeCameraDevice = device;
    }

    public static CameraDevice getActiveCameraDevice(Camera2FBBackend backend) {
        return backend.activeCameraDevice;
    }

    public static boolean hasFrontCamera(Camera2FBBackend backend) {
        return backend.hasFrontCamera;
    }

    public static void assignActiveCamera(Camera2FBBackend backend, int value) {
        backend.activeCamera = value;
    }

    public static void clearStillCapture(Camera2FBBackend backend) {
        backend.stillCapture = false;
    }

    public static void reopenCamera(Camera2FBBackend backend) {
        backend.cameraOpen();
    }

    public static boolean isBackendActive(Camera2FBBackend backend) {
        return backend.backendActive;
    }

    /**
     * Passes the facing code and the rotation offset straight to the native side.
     */
    public static void notifyNativeCameraChanged(Camera2FBBackend camera, int facing, int offset) {
        camera.nativeCameraChanged(facing, offset);
    }

    public static int getNaturalRotationOffset() {
        return cameraNaturalRotationOffset;
    }

    public static int getPendingCamera(Camera2FBBackend backend) {
        return backend.pendingCamera;
    }

    public static void refreshCameraCharacteristics(Camera2FBBackend backend) {
        backend.updateCameraCharacteristics();
    }

    public static void refreshCameraList(Camera2FBBackend backend) {
        backend.updateCameraList();
    }

    /**
     * Reads the requested stream size and rate first, so that reconfigureStream can detect a
     * change, then loads the active device's characteristics. Any failure is logged and leaves
     * each field as far as it had been set.
     */
    private void updateCameraCharacteristics() {
        requestedPixelCount = InputManager.getStreamPixelCount();
        requestedFPS = InputManager.getStreamFPS();
        try {
            CameraCharacteristics chars = cameraManager.getCameraCharacteristics(activeCameraDevice.getId());
            List<Integer> capabilities = new ArrayList<>();
            int[] availableCapabilities = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if (availableCapabilities != null) {
                for (int capability : availableCapabilities) {
                    capabilities.add(capability);
                }
            }

            // These values are unboxed directly, so a missing key ends in the catch below.
            cameraFlashAvailable = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            cameraMaxZoomLevel = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            cameraZoomRect = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            cameraSensorOrientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Log.i(LOGTAG, "cameraSensorOrientation: " + cameraSensorOrientation);

            // Still capture is turned off only for depth cameras that are not also backward
            // compatible.
            cameraSupportsStillImage = !capabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT)
                || capabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE);

            StreamConfigurationMap configs = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            frameFormat = 0;
            frameHeight = 0;
            frameWidth = 0;
            int[] formats = configs.getOutputFormats();

            // Logs every format with its sizes; this does not affect the choice.
            for (int format : formats) {
                StringBuilder sb = new StringBuilder();
                for (Size sz : configs.getOutputSizes(format)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(sz.toString());
                }
                Log.i(LOGTAG, "Supported sizes (0x" + Integer.toHexString(format) + "): " + sb);
            }

            // YUV_420_888 is preferred over NV21, and the full size list for the chosen format is
            // reported to listeners.
            frameFormat = firstFormat(formats, ImageFormat.YUV_420_888, ImageFormat.NV21);
            Size[] sizes = configs.getOutputSizes(frameFormat);
            onResolutionListChanged(sizes);

            // A preferred size from InputBackend wins; otherwise the loop below picks one.
            frameWidth = InputBackend.preferredStreamFrameWidth();
            frameHeight = InputBackend.preferredStreamFrameHeight();
            int frameSqDiff = 100;
            boolean frameMatchExpected = false;
            if (frameWidth == 0) {
                /* sizes up to 1920x1080, rated by their distance from a 1.7:1 aspect ratio (wider ones weigh 1.5x) */
                int requiredWidth = 1920;
                int requiredHeight = 1080;
                for (Size size : sizes) {
                    if (size.getWidth() > requiredWidth || size.getHeight() > requiredHeight)
                        continue;
                    // sqDiff is the distance of the integer width*10/height from 17. 1280x720
                    // gives 17 and a distance of 0, 640x480 gives 13 and 4, and a wider 1920x800
                    // gives 24, so -7 becomes 10.
                    int sqDiff = 17 - size.getWidth() * 10 / size.getHeight();
                    if (sqDiff < 0) {
                        sqDiff = sqDiff * -3 / 2;
                    }
                    // A size matches when its ratio is no worse than the current pick, it has at
                    // least the requested pixels, and its width is a multiple of 8.
                    boolean matchesExpected = sqDiff <= frameSqDiff && size.getWidth()*size.getHeight() >= requestedPixelCount && ((size.getWidth() % 8) == 0);
                    // Until a match is found, any size at least as large in both dimensions
                    // replaces the pick; after that, only matching sizes that are no larger
                    // replace it. With 921600 pixels requested and sizes 1920x1080, 1280x720,
                    // 640x480, the first is taken and matches, 1280x720 matches and is smaller so
                    // it replaces it, and 640x480 fails on ratio, leaving 1280x720.
                    if (frameWidth == 0 || (frameMatchExpected ? (matchesExpected && size.getWidth() <= frameWidth && size.getHeight() <= frameHeight) : (size.getWidth() >= frameWidth && size.getHeight() >= frameHeight))) {
                        frameWidth = size.getWidth();
                        frameHeight = size.getHeight();
                        frameSqDiff = sqDiff;
                        frameMatchExpected = matchesExpected;
                    }
                }
            }
            // The fallback used when no listed size fitted within 1920x1080.
            if (frameWidth == 0) {
                frameWidth = 640;
                frameHeight = 480;
            }
            // The still size is picked across all three formats, so the still reader may use JPEG.
            setupImageFormat(configs, ImageFormat.YUV_420_888, ImageFormat.NV21, ImageFormat.JPEG);
            Log.i(LOGTAG,"updateCameraCharacteristics() frame(0x" + Integer.toHexString(frameFormat) + "):" + frameWidth + "x" + frameHeight + " image(0x" + Integer.toHexString(imageFormat) + "):" + imageWidth + "x" + imageHeight + " flash:" + cameraFlashAvailable + " still:" + cameraSupportsStillImage);
        } catch (Throwable e) {
            Log.e(LOGTAG, "updateCameraCharacteristics() failed", e);
        }
    }

    /**
     * Picks one back camera, the first external camera and the first front camera. The back camera
     * is the first one seen, replaced only by a later one with a flash when the current pick has
     * none.
     */
    private void updateCameraList() {
        String extCam = null;
        String primaryFront = null;
        String primaryBack = null;
        boolean isSideCam = false;
        boolean foundSideCam = false;
        boolean foundPrimaryFlash = false;

        try {
            for (String camId : cameraManager.getCameraIdList()) {
                try {
                    CameraCharacteristics chars = cameraManager.getCameraCharacteristics(camId);
                    // An error on one camera skips that camera; a failure to list the ids skips
                    // all of them.
                    boolean hasFlash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    switch (chars.get(CameraCharacteristics.LENS_FACING)) {
                        case CameraCharacteristics.LENS_FACING_BACK:
                            if (primaryBack == null || (!foundPrimaryFlash && hasFlash)) {
                                primaryBack = camId;
                                foundPrimaryFlash = hasFlash;
                            }
                            break;
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            if (primaryFront == null) {
                                primaryFront = camId;
                                // Set here and never cleared by this method.
                                hasFrontCamera = true;
                            }
                            break;
                        case CameraCharacteristics.LENS_FACING_EXTERNAL:
                            if (extCam == null) {
                                // The external camera counts as the side camera only with the
                                // device flag and a matching node name, and it is usable only if
                                // it lists RAW_PRIVATE or RAW10.
                                isSideCam = (isBT40CamFlipped && camId.matches("/dev/video[34]"));
                                if (isSideCam) {
                                    StreamConfigurationMap configs = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                                    int[] formats = configs.getOutputFormats();
                                    for (int format: formats) {
                                        if (format == ImageFormat.RAW_PRIVATE || format == ImageFormat.RAW10) {
                                            foundSideCam = true;
                                            break;
                                        }
                                    }
                                }
                                extCam = camId;
                            }
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(LOGTAG, "updateCameraList() getCameraCharacteristics failed", e);
                }
            }
        } catch (CameraAccessException e) {
            Log.e(LOGTAG, "updateCameraList() failed", e);
        }
        // the side camera takes the first slot instead of the back camera when usable
        boolean useExternalCam = (isBT40CamFlipped && isSideCam && foundSideCam);
        String firstCam = primaryBack;
        String lastCam = extCam;
        if (useExternalCam) {
            firstCam = extCam;
            lastCam = primaryBack;
        }

        // internalCameraCount counts the slots before the last camera, so the last camera's index
        // equals it. With back, front and external cameras present, the list is back, front,
        // external and the count is 2; a usable side camera swaps the back and external entries.
        cameraIds.clear();
        if (firstCam != null) cameraIds.add(firstCam);
        if (primaryFront != null) cameraIds.add(primaryFront);
        internalCameraCount = cameraIds.size();
        if (lastCam != null) cameraIds.add(lastCam);
        onCameraCountChanged();
    }

    /**
     * Keeps the size nearest to 5,332,000 pixels across the given formats, and the strict
     * comparison lets an earlier format keep a tie. For example, 2664x2000 is 5,328,000 pixels,
     * which is 4,000 away.
     */
    private void setupImageFormat(StreamConfigurationMap configs, int ... formats) {
        imageFormat = 0;
        imageWidth = 0;
        imageHeight = 0;

        int imageSqDiff = Integer.MAX_VALUE;
        int imagePixelCount = 5332000;

        for (int format : formats) {
            Size[] sizes = configs.getOutputSizes(format);
            if (sizes == null)
                continue;
            for (Size size : sizes) {
                if (Math.abs(13 - size.getWidth()*10/size.getHeight()) <= 100) {
                    int sqDiff = Math.abs(size.getWidth() * size.getHeight() - imagePixelCount);
                    if (sqDiff < imageSqDiff) {
                        imageWidth = size.getWidth();
                        imageHeight = size.getHeight();
                        imageFormat = format;
                        imageSqDiff = sqDiff;
                    }
                }
            }
        }
        // The fallback used when no format listed any size.
        if (imageWidth == 0) {
            Log.e(LOGTAG, "setupImageFormat() no still image resolution found.");
            imageWidth = 1920;
            imageHeight = 1080;
            imageFormat = ImageFormat.JPEG;
        }
    }
    /**
     * Still mode reads one buffer at the image size and format; stream mode reads two buffers at
     * the frame size and format.
     */
    private void setupImageReader() {
        if (stillCapture) {
            imageReader = ImageReader.newInstance(imageWidth, imageHeight, imageFormat, 1);
        } else {
            imageReader = ImageReader.newInstance(frameWidth, frameHeight, frameFormat, 2);
        }
        Log.i(LOGTAG, "setupImageReader() initialized " + frameWidth + "x" + frameHeight);
    }

    /**
     * The native side is given null before the reader is closed. The session is only dropped here,
     * and the frame counters are reset so that later waits start fresh.
     */
    private void stopCameraRendering() {
        if (imageReader != null) {
            nativeSetImageReader(null);
            imageReader.close();
            imageReader = null;
            Log.w(LOGTAG, "stopCameraRendering() destroyed image reader");
        }
        if (captureSession != null) {
            captureSession = null;
            Log.w(LOGTAG, "stopCameraRendering() destroyed capture session");
        }
        captureSequenceId = -1;
        captureFrameIndex = 0;
        Log.w(LOGTAG, "stopCameraRendering() completed");
    }

    /**
     * When the mode changes, this reposts reconfigProc and waits on the handler monitor until a
     * rendering path calls notifyAll. It then sleeps in 50 ms steps, for up to 2000 ms, until 5
     * frames of the new request have arrived. The result packs the width into the high 32 bits and
     * the height into the low ones, so 1920x1080 returns (1920L << 32) | 1080.
     */
    private long switchFrameMode(boolean newIsImage) {
        if (stillCapture != newIsImage) {
            stillCapture = newIsImage;
            try {
                // Posting and waiting while holding the monitor means a notifyAll from the handler
                // thread cannot run before wait has started.
                synchronized (InputManager.cameraHandler()) {
                    InputManager.cameraHandler().removeCallbacks(reconfigProc);
                    InputManager.cameraHandler().post(reconfigProc);

                    InputManager.cameraHandler().wait();
                    // wait up to 2 seconds for 5 frames of the new mode
                    if (captureFrameIndex < 5) {
                        long waitUntil = System.currentTimeMillis() + 2000;
                        while (captureFrameIndex < 5 && waitUntil >= System.currentTimeMillis())
                            Thread.sleep(50);
                    }
                    Log.i(LOGTAG, "switchFrameMode() finished");
                }
            } catch (InterruptedException e) {
                Log.w(LOGTAG, "switchFrameMode() interrupted");
            }
        }
        Size size = stillCapture ? getImageSize() : getFrameSize();
        return (((long) size.getWidth()) << 32) | size.getHeight();
    }

    /**
     * Aborts the captures of the session currently held, then builds a repeating request on the
     * given session. Every path ends by waking threads waiting on the handler monitor; on failure,
     * captureSession is cleared and a BackendSessionTask for the same session is posted after 100
     * ms.
     */
    private void startCaptureSession(CameraCaptureSession session) {
        try {
            if (captureSession != null) {
                captureSession.abortCaptures();
            }
            if (activeCameraDevice == null) {
                Log.i(LOGTAG, "initCameraRendering() - createCaptureRequest() ignored - no active device");
                synchronized (InputManager.cameraHandler()) {
                    InputManager.cameraHandler().notifyAll();
                }
                return;
            }

            captureSession = session;
            // The still-capture template is used only when the camera supports still images.
            CaptureRequest.Builder request = activeCameraDevice.createCaptureRequest(stillCapture && cameraSupportsStillImage ? CameraDevice.TEMPLATE_STILL_CAPTURE : CameraDevice.TEMPLATE_PREVIEW);
            if (useControl) {
                request.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            }
            if (useFlash && cameraFlashAvailable) {
                request.set(CaptureRequest.FLASH_MODE, torchActive ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            }
            float cameraZoomFactor = 1.0f;
            // Zoom above the hardware limit is split between the two. Asking for 8x with a 4x
            // limit gives a factor of 2 and sets the stored level to 4, and later requests use 4.
            float maxZoomLevelHwLimit = cameraMaxZoomLevel;
            if (cameraZoomLevel > maxZoomLevelHwLimit) {
                cameraZoomFactor = cameraZoomLevel / maxZoomLevelHwLimit;
                cameraZoomLevel = maxZoomLevelHwLimit;
                Log.i(LOGTAG, "Clamping zoom factor to \'" + cameraZoomLevel + "x\'.");
                /* The part above the hardware limit is applied as digital zoom. */
            }
            setDigitalZoomLevel(cameraZoomFactor);
            if (useZoom && cameraZoomRect != null && (cameraZoomLevel != 1 || cameraZoom10Required)) {
                /* Zoom in to ROI. */
                float cropFraction = 0.5f - 0.5f / cameraZoomLevel;
                // cropFraction is 0.5 - 0.5/zoom per side. At 2x it is 0.25, so a 4000x3000 array
                // is inset by 1000 and 750 to a centered 2000x1500 rectangle; at 1x the inset is 0
                // and the full array is sent.
                Rect previewRect = new Rect(cameraZoomRect);
                previewRect.inset((int) (cameraZoomRect.width() * cropFraction), (int) (cameraZoomRect.height() * cropFraction));
                request.set(CaptureRequest.SCALER_CROP_REGION, previewRect);
            }
            // The native side gets the reader, and the frame counter is reset, before the new
            // request starts.
            nativeSetImageReader(imageReader);
            request.addTarget(imageReader.getSurface());
            captureFrameIndex = 0;
            // The returned sequence id lets onCaptureCompleted ignore frames of earlier requests.
            captureSequenceId = captureSession.setRepeatingRequest(request.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // only count frames of the current repeating request
                    if (captureSequenceId != result.getSequenceId())
                        return;
                    captureFrameIndex++;
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    Log.i(LOGTAG,"captureSession::onCaptureFailed() reason:" + failure.getReason() + " " + failure);
                }
            }, InputManager.cameraHandler());
            Log.i(LOGTAG, "initCameraRendering() - createCaptureRequest() completed");
        } catch (Throwable e) {
            captureSession = null;
            Log.e(LOGTAG, "initCameraRendering() - createCaptureRequest() failed",e);
            InputManager.cameraHandler().postDelayed(new BackendSessionTask(this, 1, session), 100); //Retry in 100ms
        }

        synchronized (InputManager.cameraHandler()) {
            InputManager.cameraHandler().notifyAll();
        }
    }

    @Override
    public void init() {
        // Needs an activity to be set. A null handler delivers availability callbacks on the
        // calling thread's looper, and the id list is built immediately.
        cameraManager = (CameraManager) activity.get().getSystemService(Context.CAMERA_SERVICE);
        cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, null);
        updateCameraList();
    }

    @Override
    public void destroy() {
        // Cleared first, so a device that finishes opening meanwhile is closed in onOpened. The
        // close runs on the handler while this thread waits up to 3 s for it.
        backendActive = false;

        if (cameraManager != null) {
            cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback);
        }
        if (activeCameraDevice != null) {
            InputManager.cameraHandler().post(new Camera2FBDispatcher(this, 5));
        }
        waitCameraClose();
    }

    @Override
    public int getCameraCount() {
        return cameraIds.size();
    }

    @Override
    public int getActiveCamera() {
        return activeCamera;
    }

    @Override
    public Size getFrameSize() {
        return new Size(frameWidth,frameHeight);
    }

    @Override
    public Size getImageSize() {
        return new Size(imageWidth,imageHeight);
    }

    @Override
    public boolean isTorchActive() {
        return torchActive;
    }

    @Override
    public Activity setActivity(Activity activity) {
        return super.setActivity(activity);
    }

    @Override
    public void resume() {
        // nativeStart runs before the flag is set. An open is posted only if a camera was chosen
        // earlier, and the caller waits up to 3 s for it.
        nativeStart();
        backendActive = true;
        if (usedCameraId != null) {
            InputManager.cameraHandler().removeCallbacks(openProc);
            InputManager.cameraHandler().post(openProc);
            waitCameraOpen();
        }
    }

    @Override
    public void pause() {
        // Cleared before the close is posted, so a pending open is rejected in onOpened; native
        // streaming stops after the wait.
        backendActive = false;

        if (activeCameraDevice != null) {
            InputManager.cameraHandler().post(new Camera2FBDispatcher(this, 5));
            waitCameraClose();
        }
        nativeStop();
    }

    @Override
    public void reconfigureStream() {
        // Nothing happens without an open device or when the requested pixel count is unchanged.
        // Otherwise the native state is reset, and the caller blocks until the rebuilt rendering
        // wakes it.
        if (activeCameraDevice == null)
            return;
        if (requestedPixelCount != InputManager.getStreamPixelCount()) {
            nativeCameraReset();
            try {
                synchronized (InputManager.cameraHandler()) {
                    InputManager.cameraHandler().removeCallbacks(reconfigProc);
                    InputManager.cameraHandler().post(reconfigProc);
                    InputManager.cameraHandler().wait();
                }
            } catch (InterruptedException e) { }
        }
    }

    @Override
    public void setActiveCamera(int index, CameraSelectionCallback cb) {
        cameraChangeListener = cb;

        // An out-of-range index clears usedCameraId and is reported as an error; asking for the
        // active index reports success with a null message. Either way, the listener is consumed.
        usedCameraId = (index >= 0 && index < cameraIds.size()) ? cameraIds.get(index) : null;
        String err = (usedCameraId == null ? "Invalid camera requested" : null);
        if (index == activeCamera || err != null) {
            Log.w(LOGTAG, "setActiveCamera() idx:" + index + " failed:" + err);
            cameraNotifyCallback(err);
            return;
        }
        // The sequence is: stop the source, record the pending index, post a close, wait for it,
        // then post an open and wait for that. When the backend is inactive, only the selection is
        // kept, and resume opens it later.
        stopVideoSource();

        pendingCamera = index;

        Log.i(LOGTAG, "setActiveCamera() idx:" + index + " id:" + usedCameraId);
        if (activeCameraDevice != null) {
            InputManager.cameraHandler().post(new Camera2FBDispatcher(this, 5));
        }

        if (backendActive) {
            waitCameraClose();
            InputManager.cameraHandler().removeCallbacks(openProc);
            InputManager.cameraHandler().post(openProc);
            waitCameraOpen();
        }
    }

    @Override
    public void setCameraZoomLevel(float zoomLevel) {
        // Stored even without a session; the next startCaptureSession applies it.
        cameraZoomLevel = zoomLevel;

        // Trigger a zoom update if there's an ongoing session.
        if (captureSession != null) {
            InputManager.cameraHandler().post(new Camera2FBDispatcher(this, 3));
        }
        Log.i(LOGTAG, "Setting zoom factor to \'" + cameraZoomLevel + "x\'.");
    }

    @Override
    public boolean toggleTorch(boolean activate) {
        // True when the requested state differs from the current one; if there is no change, the
        // method returns true at once.
        if (!isTorchActive() == activate) {
            // Outside the any-torch path, a torch needs an open device whose camera has a flash.
            if (!useAnyTorch && (activeCameraDevice == null || !cameraFlashAvailable)) {
                Log.e(LOGTAG, "toggleTorch() failed: no active device or flash unavailable");
                return false;
            }
            try {
                torchActive = activate;
                // If the active camera has no flash, the torch of the first listed camera is set
                // through CameraManager; the state reverts when that camera has no flash either.
                if (useAnyTorch && !cameraFlashAvailable) {
                    String anyCam = cameraIds.peekFirst();
                    CameraCharacteristics chars = (anyCam == null) ? null : cameraManager.getCameraCharacteristics(anyCam);
                    if (chars != null && chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraManager.setTorchMode(anyCam, activate);
                    } else {
                        torchActive = false;
                    }
                } else if (captureSession != null) {
                    InputManager.cameraHandler().post(new Camera2FBDispatcher(this, 2));
                } else {
                    torchActive = false;
                }
            } catch (Throwable e) {
                Log.w(LOGTAG, "toggleTorch() failed: " + e);
                return false;
            }
            // false reports that the requested state did not take effect.
            if (torchActive != activate)
                return false;
        }
        return true;
    }

    /**
     * Delivers one event with the current activeCamera and then drops the listener, so only the
     * first result after setActiveCamera reaches it.
     */
    private void cameraNotifyCallback(String msg)
    {
        if (cameraChangeListener == null)
            return;
        cameraChangeListener.onCameraEvent(activeCamera, msg);
        cameraChangeListener = null;
    }

    public static void shutdownCamera(Camera2FBBackend camera) {
        camera.cameraClose();
    }

    public static void openCameraFor(Camera2FBBackend camera) {
        camera.cameraOpen();
    }

    public static void applyZoomSession(Camera2FBBackend camera) {
        camera.reapplyZoomSession();
    }

    public static void applyTorchSession(Camera2FBBackend camera) {
        camera.reapplyTorchSession();
    }

    public static void startCaptureSessionFor(Camera2FBBackend camera, CameraCaptureSession session) {
        camera.retryCaptureSession(session);
    }

    public static int getCaptureSequenceId(Camera2FBBackend camera) {
        return camera.captureSequenceId;
    }

    public static void setCaptureFrameIndex(Camera2FBBackend camera, int value) {
        camera.captureFrameIndex = value;
    }

    public static int getCaptureFrameIndex(Camera2FBBackend camera) {
        return camera.captureFrameIndex;
    }

    /**
     * Runs the stop, the characteristics refresh and the rendering init, in that order.
     */
    public static void restartCameraRendering(Camera2FBBackend backend) {
        backend.reconfigureRendering();
    }
}
