/*
 * Drives an Android camera2 device for the video input pipeline: it sorts cameras into a back,
 * front, external index list, opens the chosen one on a dedicated handler thread, and streams
 * preview frames into an ImageReader handed to native code, with a second reader for single still
 * images. Public calls such as resume, pause, setActiveCamera and reconfigureStream post work to
 * that thread and then block, either by polling fields the camera callbacks update or by waiting
 * on the handler's monitor until session setup reports back. Opening runs onOpened, then
 * initCameraRendering, the session callback and startCaptureSession. Torch and zoom changes
 * rebuild the repeating request through that same last step.
 */
package com.dorvano.client.video.backend;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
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
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dorvano.client.video.InputManager;

import java.util.LinkedList;
import java.util.List;

public class AndroidBackend extends InputBackend {
    private static final String TAG = AndroidBackend.class.getCanonicalName();

    private CameraManager cameraManager = null;
    /**
     * Index order is back camera first, then front, then external; indexes below
     * internalCameraCount are built-in cameras.
     */
    private LinkedList<String> cameraIds = new LinkedList<>();
    /**
     * Set in onOpened and cleared only in onClosed, so waitCameraClose polls it to learn that a
     * close has finished.
     */
    private CameraDevice activeCameraDevice = null;

    private boolean torchActive = false;

    private ImageReader frameReader = null;
    private ImageReader imageReader = null;
    private CameraCaptureSession captureSession = null;
    /**
     * Kept so the preview stream can be restarted after a still capture has stopped it.
     */
    private CaptureRequest lastRepeatingRequest = null;

    /**
     * Cleared before any camera close in pause and destroy, so a device that finishes opening
     * afterwards is closed again at once in onOpened.
     */
    private boolean backendActive = false;

    private int displayWidth = 0;
    private int displayHeight = 0;
    /**
     * Pixel count the stream asked for when the frame size was last chosen; reconfigureStream
     * compares against it to skip needless rebuilds.
     */
    private int requestedPixelCount = 0;
    private int requestedFPS = 0;

    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameFormat;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int imageFormat;

    /**
     * Number of still captures requested but not yet taken from imageReader; changed only while
     * holding the captureCallback monitor.
     */
    private int imageCount = 0;

    private boolean cameraFlashAvailable = false;
    /**
     * Multiplier applied to the sensor active array as a centered crop; 1 means no crop.
     */
    private float cameraZoomLevel = 1.0f;
    private float cameraMaxZoomLevel = 1.0f;
    /**
     * Sensor active array size; the crop region for zoom is inset from it.
     */
    private Rect cameraZoomRect = null;
    private boolean cameraSupportsStillImage = true;

    private int surfaceRotation = 0;
    private int naturalRotation = 0;
    /**
     * Rotation used for external cameras instead of the display rotation; init sets it to 0 or to
     * naturalRotation.
     */
    private int externalCamRotation = 0;
    private boolean hasFrontCamera = false;
    private int internalCameraCount = 0;

    /**
     * True from openCamera until onOpened or onError; cameraOpen requeues itself and
     * waitCameraOpen polls while it is set.
     */
    private boolean cameraOpening = false;

    // capture request feature switches; zoom is disabled on devices with broken camera2 zoom
    private static boolean useControl = true;
    /**
     * Turn off to leave FLASH_MODE out of every capture request.
     */
    private static boolean useFlash = true;
    /**
     * Cleared at class load for the products listed below, so no crop region is ever set and zoom
     * calls only change the stored level.
     */
    private static boolean useZoom = true;
    /**
     * When set, an external camera whose id matches the device pattern takes the back camera's
     * slot at index 0.
     */
    private static boolean isBT40CamFlipped = false;

    /**
     * Added to naturalRotation in init for the matching products.
     */
    private static int cameraNaturalRotationOffset = 0;
    /**
     * Forces SCALER_CROP_REGION into every request even at zoom 1, where the crop factor is 0 and
     * the region is the full active array.
     */
    private static boolean cameraZoom10Required = false;

    static {
        final String[] disableZoom = new String[]{
        "sdm710", "OnePlus5T", "guamp_retailen"
        };
        for (String product : disableZoom)
            if (product.equals(Build.PRODUCT)) {
                Log.w(TAG, "Disabling broken camera2 zoom on "+Build.PRODUCT);
                useZoom = false;
                break;
            }

        // Quirks for BT40
        if (Build.PRODUCT.equals("embt4eu") &&
                Build.ID.matches(".*_[A-Z]+(1\\.[1-9]|2)\\..*")) {
            isBT40CamFlipped = true;
        }

        // Matches exactly the products m300, m400 and m4000.
        if (Build.PRODUCT.matches("m[34]00|m4000"))
          cameraNaturalRotationOffset = 180;

        cameraZoom10Required = Build.PRODUCT.equals("m300");
    }

    /**
     * The cameraThread field is initialized before this body runs, so the thread exists here; the
     * handler needs its looper, which is only available once the thread has started.
     */
    public AndroidBackend(InputBackendListener listener) {
        super(listener);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    /**
     * Rebuilds cameraIds from the system list and tells the listener the count may have changed.
     * It keeps the first front camera, and for back cameras it keeps the first one but swaps in a
     * later one with flash if the kept one has none. Example: back A without flash, front B, back
     * C with flash, external D gives [C, B, D] with internalCameraCount 2. Cameras whose
     * characteristics cannot be read are skipped.
     */
    private void updateCameraList() {
        CameraCharacteristics cameraCharacteristics;
        String first = null,
                last = null,
                external = null;
        boolean flip = false,
                firstFlash = false;
        try {
            for (String id : cameraManager.getCameraIdList()) {
                try {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                    boolean hasFlash = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    switch (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)) {
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            if (last != null)
                                break;
                            last = id;
                            hasFrontCamera = true;
                            break;
                        case CameraCharacteristics.LENS_FACING_BACK:
                            // Keep the current back camera unless it lacks flash and this one has
                            // it.
                            if (first != null &&
                                    (firstFlash || !hasFlash))
                                break;
                            first = id;
                            firstFlash = hasFlash;
                            break;
                        case CameraCharacteristics.LENS_FACING_EXTERNAL:
                            if (external == null) {
                                // The flip is decided from the first external camera only.
                                flip = isBT40CamFlipped && id.matches("/dev/video[34]");
                                external = id;
                            }
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "updateCameraList() getCameraCharacteristics failed", e);
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "updateCameraList() failed", e);
        }
        // Swaps the external camera into index 0; if no back camera was found, first becomes null
        // and the external slot is dropped.
        if (isBT40CamFlipped && flip) {
            String s = external;
            external = first;
            first = s;
        }
        cameraIds.clear();
        if (first != null)
            cameraIds.add(first);
        if (last != null)
            cameraIds.add(last);
        // Taken before the external camera is appended, so updateSurfaceRotation treats every
        // index from here on as external.
        internalCameraCount = cameraIds.size();
        if (external != null)
            cameraIds.add(external);
        listener.onCameraCountChanged();
    }

    /**
     * Runs on cameraHandler, since openCamera is given that handler. It moves a camera from
     * opening to active and back to none.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            if (!backendActive) {
                // backend is inactive - close the camera again
                Log.i(TAG, "onOpened() camera " + device.getId() + " - closing as backend is inactive");
                device.close();
                cameraOpening = false;
                return;
            }
            activeCameraDevice = device;
            // The index chosen in setActiveCamera becomes current only once the device is actually
            // open.
            activeCamera = pendingCamera;
            cameraZoomLevel = 1;
            torchActive = false;
            updateCameraCharacteristics();
            // Forced so native code gets the facing and orientation of the new camera even when
            // the display rotation did not change.
            updateSurfaceRotation(true);
            listener.onCameraPositionChanged(activeCamera);
            Log.i(TAG, "onOpened() camera " + device.getId());
            cameraHandler.removeCallbacks(AndroidBackend.this::initCameraRendering);
            // Rendering setup is queued behind this callback, so the characteristics read above,
            // which set frame and image sizes, are in place before the readers are created.
            cameraHandler.post(AndroidBackend.this::initCameraRendering);
            listener.startVideoSource();
            // Reports success to the listener waiting on setActiveCamera; the listener is dropped
            // after one call.
            cameraNotifyCallback(null);
            cameraOpening = false;
        }

        @Override
        public void onClosed(CameraDevice device) {
            // Ignores closes of any device other than the active one, so a late close of an old
            // camera does not clear the new one.
            if (activeCameraDevice == null || !activeCameraDevice.getId().equals(device.getId()))
                return;
            cameraHandler.removeCallbacks(AndroidBackend.this::initCameraRendering);
            Log.i(TAG, "onClosed() camera " + device.getId());
            activeCameraDevice = null;
            activeCamera = -1;
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            Log.w(TAG, "onDisconnected() camera " + device.getId());
            // The pending listener is told about the disconnect even when the device is not the
            // active one.
            cameraNotifyCallback("Camera disconnected");
            if (activeCameraDevice == null || !activeCameraDevice.getId().equals(device.getId()))
                return;
            activeCamera = -1;
            cameraClose();
            // The active device is closed here, so the listener learns that the index it had is no
            // longer valid.
            listener.onActiveDeviceRemoved();
        }

        @Override
        public void onError(CameraDevice device, int errorCode) {
            Log.w(TAG, "onError() camera " + device.getId() + ": " + errorCode);
            cameraNotifyCallback("Code "+errorCode);
            cameraOpening = false;
            if (activeCameraDevice == null)
                return;
            // Close and reopen are posted rather than run inline so they run after the current
            // callback returns; reopening waits 100 ms and happens only while a camera id is still
            // selected.
            cameraHandler.post(() -> {
                cameraClose();
                if (usedCameraId != null) {
                    cameraHandler.removeCallbacks(AndroidBackend.this::cameraOpen);
                    cameraHandler.postDelayed(AndroidBackend.this::cameraOpen, 100);
                }
            });
        }
    };

    private final CameraManager.AvailabilityCallback cameraAvailabilityCallback =
            new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                    Log.i(TAG, "onCameraAvailable() camera " + cameraId + " - updateCameraList()");
                    // Any change in availability rebuilds the whole list, so indexes may shift
                    // while a camera is plugged in or removed.
                    updateCameraList();
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    Log.i(TAG, "onCameraUnavailable() camera " + cameraId + " - updateCameraList()");
                    updateCameraList();
                }
            };

    private final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Written on the camera thread, where notifySurfaceScaling also reads the frame size,
            // so both sizes are read by one thread.
            cameraHandler.post(() -> {
                displayWidth = width;
                displayHeight = height;
                notifySurfaceScaling();
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    private OrientationEventListener orientationListener = null;

    // callback for activity attach/detach
    @Override
    public Activity setActivity(Activity parent) {
        // When super returns the same activity that was passed in, the existing orientation
        // listener is kept.
        Activity retval = super.setActivity(parent);
        if (retval == parent)
            return retval;
        orientationListener = new OrientationEventListener(parent) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Rotation is only tracked while the backend is resumed; resume enables and pause
                // disables this listener.
                if (!backendActive)
                    return;
                updateSurfaceRotation(false);
            }
        };
        return retval;
    }

    /**
     * Must run after setActivity, since it reads the display from the activity. It registers for
     * camera availability and surface changes and builds the first camera list.
     */
    @Override
    public void init() {
        Display screen = activity.get().getWindowManager().getDefaultDisplay();
        Point max = new Point();
        screen.getRealSize(max);

        // Display rotation is a Surface.ROTATION_ constant from 0 to 3. Before API 31, the code
        // compares the rotation's parity with whether the real size is landscape. Example: a
        // portrait-sized screen at rotation 0 has even rotation (true) and is not landscape
        // (false); they differ, giving 90. A landscape-sized screen at rotation 0 gives 180.
        if (Build.VERSION.SDK_INT > 30)
          naturalRotation = ((screen.getRotation() % 2) != 0) ? 90 : 180;
        else
          naturalRotation = ((screen.getRotation() % 2 == 0) != (max.x > max.y)) ? 90 : 180;

        Log.w(TAG, "init() naturalRotation: " + naturalRotation +
                " w:" + max.x + " h:" + max.y + " r:" + screen.getRotation() +
                " display:" + screen.toString());

        naturalRotation += cameraNaturalRotationOffset;
        // Flag 1 from the listener selects a fixed 0 degree rotation for external cameras.
        externalCamRotation = listener.activityFlag(1) ? 0 : naturalRotation;
        cameraManager = (CameraManager) activity.get().getSystemService(Context.CAMERA_SERVICE);
        cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, null);
        InputManager.getSurfaceView().getHolder().addCallback(previewSurfaceCallback);
        updateCameraList();
    }

    /**
     * Sends native code the facing and total sensor-to-display rotation when the rotation changed
     * or when reset is set, and returns whether it changed. Before onOpened sets activeCamera, the
     * pending index is used. Example: naturalRotation 90, display rotation 1 (90 degrees) and a
     * back camera give 90+90+180 = 360, sent as 0.
     */
    private boolean updateSurfaceRotation(boolean reset) {
        Display screen = activity.get().getWindowManager().getDefaultDisplay();

        int camera = (getActiveCamera() != -1) ? getActiveCamera() : pendingCamera;
        int rotation = camera >= internalCameraCount
                ? externalCamRotation
                : screen.getRotation() * 90;
        boolean rotationChanged = surfaceRotation != rotation;
        if (reset || rotationChanged) {
            surfaceRotation = rotation;
            // Index 1 counts as front-facing whenever any front camera was found, matching the
            // order updateCameraList builds.
            boolean frontend = hasFrontCamera && (camera == 1);
            int orientation = naturalRotation + rotation + (frontend ? 0 : 180);
            nativeCameraChanged(frontend, orientation % 360);
        }
        return rotationChanged;
    }

    // call on cameraHandler
    private void notifySurfaceScaling() {
        // Both heights must be known; before a frame size or surface size exists, nothing is sent.
        if (frameHeight != 0 && displayHeight != 0) {
            float ci = (float)(frameWidth) / frameHeight;
            float di = (float)displayWidth / displayHeight;
            // The ratio above 1 is on the axis where the frame is relatively wider, and the other
            // axis gets 1. Example: frame 1280x720 (1.778) on a 1080x1920 surface (0.5625) sends
            // horizontal 3.16 and vertical 1.
            nativeCameraScalingChanged(Math.max(1, ci/di), Math.max(1, di/ci));
        }

    }

    /**
     * The session from initCameraRendering ends here. On success the repeating request starts,
     * which wakes any reconfigureStream caller. On failure the caller is woken directly.
     */
    private final CameraCaptureSession.StateCallback captureCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession camera) {
            Log.i(TAG, "initCameraRendering() - createCaptureSession() configured");
            startCaptureSession(camera);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession camera) {
            Log.e(TAG, "initCameraRendering() - createCaptureSession() failed for some reason");
            synchronized (cameraHandler) {
                cameraHandler.notifyAll();
            }
        }
    };

    // call on cameraHandler
    private void startCaptureSession(CameraCaptureSession camera) {
        try {
            if (captureSession != null)
                captureSession.abortCaptures();
            if (activeCameraDevice == null) {
                Log.i(TAG, "initCameraRendering() - createCaptureRequest() ignored - no active device");
                return;
            }
            captureSession = camera;
            CaptureRequest.Builder captureBuilder =
                    activeCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            if (useControl)
                captureBuilder.set(CaptureRequest.CONTROL_MODE,
                        CameraMetadata.CONTROL_MODE_AUTO);
            if (useFlash && cameraFlashAvailable)
                captureBuilder.set(CaptureRequest.FLASH_MODE, torchActive ?
                        CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
            if (useZoom && cameraZoomRect != null && (cameraZoomLevel != 1 || cameraZoom10Required)) {
                // Each side is inset by this fraction of the full size. Example: zoom 2 gives 0.5
                // - 0.25 = 0.25, so 25% is cut from each edge and the crop is the central half of
                // the width and height.
                float cropFactor = 0.5f - 0.5f / cameraZoomLevel;
                Rect zoomRect = new Rect(cameraZoomRect);
                zoomRect.inset((int)(cameraZoomRect.width() * cropFactor), (int)(cameraZoomRect.height() * cropFactor));
                captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            }
            captureBuilder.addTarget(frameReader.getSurface());
            lastRepeatingRequest = captureBuilder.build();
            captureSession.setRepeatingRequest(lastRepeatingRequest, null, cameraHandler);
            Log.i(TAG, "initCameraRendering() - createCaptureRequest() completed");
        } catch (Throwable t) {
            captureSession = null;
            Log.e(TAG, "initCameraRendering() - createCaptureRequest() failed", t);
            final CameraCaptureSession ncamera = camera;
            cameraHandler.postDelayed(() -> startCaptureSession(ncamera), 100);
        }
        synchronized (cameraHandler) {
            cameraHandler.notifyAll();
        }
    }

    /**
     * Size chosen by setupImageFormat for still images; zero until a camera has been opened.
     */
    @Override
    public Size getImageSize() {
        return new Size(imageWidth, imageHeight);
    }

    @Override
    public Size getFrameSize() {
        return new Size(frameWidth, frameHeight);
    }

    /**
     * Priority follows the order of desired, not the order of avail; returns 0 when none match.
     */
    private int firstFormat(int[] avail, int ... desired) {
        for (int d : desired)
            for (int a : avail)
                if (a == d)
                    return d;
        return 0;
    }

    /**
     * Picks the still image size whose pixel count is closest to 5332000 across the given formats,
     * taking formats in order. Only a strictly smaller difference replaces the current pick, so on
     * a tie the earlier format and size stay. If nothing is found, it falls back to 1920x1080
     * JPEG.
     */
    private void setupImageFormat(StreamConfigurationMap map, int ... formats) {
        int bestDiff = Integer.MAX_VALUE;
        imageFormat = 0;
        imageHeight = 0;
        imageWidth = 0;
        for (int f : formats) {
            Size[] sizes = map.getOutputSizes(f);
            if (sizes == null)
                continue;
            for (Size size : sizes) {
                if (Math.abs(13-size.getWidth()*10/size.getHeight()) > 100)
                    continue;
                int diff = Math.abs(size.getWidth()*size.getHeight()-5332000);
                if (diff >= bestDiff)
                    continue;
                imageWidth = size.getWidth();
                imageHeight = size.getHeight();
                imageFormat = f;
                bestDiff = diff;
            }
        }
        if (imageWidth == 0) {
            Log.e(TAG, "setupImageFormat() no still image resolution found.");
            imageWidth = 1920;
            imageHeight = 1080;
            imageFormat = ImageFormat.JPEG;
        }
    }

    // call on cameraHandler
    private void updateCameraCharacteristics() {
        requestedPixelCount = InputManager.getStreamPixelCount();
        requestedFPS = InputManager.getStreamFPS();
        try {
            CameraCharacteristics cameraCharacteristics =
                    cameraManager.getCameraCharacteristics(activeCameraDevice.getId());
            int[] caps = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            List<Integer> allCaps = new LinkedList<>();
            if (caps != null)
                for (int cap : caps)
                    allCaps.add(cap);
            cameraFlashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            cameraMaxZoomLevel = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            cameraZoomRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // Still capture is refused only for depth-output cameras that lack backward
            // compatibility; requestImageFrame then uses the preview template instead.
            cameraSupportsStillImage = (!allCaps.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT))
                    || allCaps.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE);
            StreamConfigurationMap map = cameraCharacteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            frameWidth = frameHeight = frameFormat = 0;
            int[] fmts = map.getOutputFormats();
            for (int f : fmts) {
                StringBuilder sb = new StringBuilder();
                for (Size size : map.getOutputSizes(f)) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(size.toString());
                }
                Log.i(TAG, "Supported sizes (0x"+Integer.toHexString(f)+"): "+sb);
            }
            // YUV_420_888 is preferred over NV21; if neither exists, format 0 is used below.
            frameFormat = firstFormat(fmts, ImageFormat.YUV_420_888, ImageFormat.NV21);
            Size[] sizes = map.getOutputSizes(frameFormat);
            onResolutionListChanged(sizes);
            // A nonzero size from the superclass is used as it is; only when it is 0 does the
            // search below pick one.
            frameWidth = streamFrameWidth();
            frameHeight = streamFrameHeight();
            // The search skips sizes larger than 1920x1080 and scores aspect as 17 minus the
            // integer width*10/height: 1280x720 scores 0 and 640x480 scores 4. Wider sizes come
            // out negative and are scaled by 1.5, so 1920x960 (-3) scores 4. Sizes grow until one
            // meets the requested pixel count with width divisible by 8 and an aspect score no
            // worse than the best so far; after that only smaller sufficient sizes replace it.
            if (frameWidth == 0) {
                int bestDar = 100;
                boolean bestSufficient = false;
                for (Size size : sizes) {
                    if (size.getWidth() > 1920 || size.getHeight() > 1080)
                        continue;
                    int dar = 17-size.getWidth()*10/size.getHeight();
                    if (dar < 0)
                        dar = dar * -3 / 2;
                    boolean sufficient = dar <= bestDar &&
                            size.getWidth()*size.getHeight() >= requestedPixelCount &&
                            size.getWidth() % 8 == 0;
                    boolean betterSize = frameWidth == 0 ||
                            (bestSufficient
                                    ? sufficient && size.getWidth() <= frameWidth &&size.getHeight() <= frameHeight
                                    : size.getWidth() >= frameWidth && size.getHeight() >= frameHeight);
                    if (!betterSize)
                        continue;
                    frameWidth = size.getWidth();
                    frameHeight = size.getHeight();
                    bestDar = dar;
                    bestSufficient = sufficient;
                }
            }
            // Used when the map offers no size in range or the search found nothing.
            if (frameWidth == 0) {
                frameWidth = 640;
                frameHeight = 480;
            }
            setupImageFormat(map, ImageFormat.YUV_420_888, ImageFormat.NV21,
                    ImageFormat.JPEG);
            Log.i(TAG, "updateCameraCharacteristics() frame(0x" + Integer.toHexString(frameFormat) +"):" +
                    frameWidth + "x" + frameHeight + " image(0x" + Integer.toHexString(imageFormat) + "):" +
                    imageWidth + "x" + imageHeight + " flash:" + cameraFlashAvailable + " still:" + cameraSupportsStillImage);
        } catch (Throwable e) {
            Log.e(TAG, "updateCameraCharacteristics() failed", e);
        }
    }

    /**
     * Takes one still image into imageReader. The preview repeating request is stopped for the
     * capture and restarted from lastRepeatingRequest when the capture completes or fails. Nothing
     * happens without a session and a reader.
     */
    private void requestImageFrame() {
        if (captureSession == null || imageReader == null)
            return;
        try {
            CaptureRequest.Builder captureBuilder =
                    activeCameraDevice.createCaptureRequest(cameraSupportsStillImage ? CameraDevice.TEMPLATE_STILL_CAPTURE : CameraDevice.TEMPLATE_PREVIEW);
            if (useControl)
                captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            if (useFlash && cameraFlashAvailable)
                captureBuilder.set(CaptureRequest.FLASH_MODE, torchActive ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
            if (useZoom && cameraZoomRect != null && (cameraZoomLevel != 1 || cameraZoom10Required)) {
                float cropFactor = 0.5f - 0.5f / cameraZoomLevel;
                Rect zoomRect = new Rect(cameraZoomRect);
                zoomRect.inset((int)(cameraZoomRect.width() * cropFactor), (int)(cameraZoomRect.height() * cropFactor));
                captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            }
            captureBuilder.addTarget(imageReader.getSurface());
            // pause the preview stream while the still image is captured
            captureSession.stopRepeating();
            captureSession.capture(captureBuilder.build(),
                    new CameraCaptureSession.CaptureCallback() {
                        private void restartRepeating() {
                            try {
                                captureSession.setRepeatingRequest(lastRepeatingRequest, null, cameraHandler);
                                Log.i(TAG, "requestImageFrame() - createCaptureRequest() restarted");
                            } catch (Throwable t) {
                                captureSession = null;
                                Log.e(TAG, "requestImageFrame() - createCaptureRequest() restart failed", t);
                            }
                        }
                        @Override
                        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                            restartRepeating();
                        }
                        @Override
                        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                            Log.e(TAG, "requestImageFrame() - image capture failed: " + failure);
                            restartRepeating();
                        }
                    }, cameraHandler);
            // Counted only after the capture is queued, so a failure to build or queue the request
            // does not leave a pending count behind.
            synchronized (captureCallback) {
                imageCount++;
            }
            Log.i(TAG, "requestImageFrame() - createCaptureRequest() completed");
        } catch (Throwable t) {
            Log.e(TAG, "requestImageFrame() - createCaptureRequest() failed", t);
        }
    }

    /**
     * With restart set, it drops one pending capture and reposts the preview request, returning
     * null. Otherwise it requests a still only when none is pending, then takes the next image
     * from imageReader. ImageReader returns null when no image is ready yet, and in that case the
     * pending count is kept.
     */
    private Image getImageFrame(boolean restart) {
        if (restart) {
            synchronized (captureCallback) {
                imageCount--;
                cameraHandler.post(() -> {
                    startCaptureSession(captureSession);
                });
            }
            return null;
        }
        if (imageCount == 0)
            requestImageFrame();
        Image img = imageReader.acquireNextImage();
        synchronized (captureCallback) {
            if (img != null)
                imageCount--;
        }
        return img;
    }

    // call on cameraHandler
    private void setupImageReader() {
        frameReader = ImageReader.newInstance(frameWidth, frameHeight, frameFormat, 2);
        imageReader = ImageReader.newInstance(imageWidth, imageHeight, imageFormat, 1);
        nativeSetImageReader(frameReader);
        notifySurfaceScaling();
        Log.i(TAG, "setupImageReader() initialized " + frameWidth + "x" + frameHeight);
    }

    // call on cameraHandler
    private void stopCameraRendering() {
        if (frameReader != null) {
            nativeSetImageReader(null);
            frameReader.close();
            frameReader= null;
            imageReader.close();
            imageReader= null;
            Log.w(TAG, "stopCameraRendering() destroyed image reader");
        }
        if (captureSession != null) {
            captureSession = null;
            lastRepeatingRequest = null;
            Log.w(TAG, "stopCameraRendering() destroyed capture session");
        }
    }

    // call on cameraHandler
    private void initCameraRendering() {
        if (activeCameraDevice == null) {
            Log.w(TAG, "initCameraRendering() camera not yet opened");
            // A camera closed after reconfigureStream saw it leaves that caller waiting; woken here.
            synchronized (cameraHandler) {
                cameraHandler.notifyAll();
            }
            return;
        }
        if (frameReader != null && captureSession != null) {
            Log.i(TAG, "initCameraRendering() ignored - session already exists");
            return;
        }
        if (frameReader == null)
            setupImageReader();
        try {
            final LinkedList<Surface> outputs = new LinkedList<>();
            outputs.add(frameReader.getSurface());
            outputs.add(imageReader.getSurface());
            activeCameraDevice.createCaptureSession(outputs,
                    captureCallback, cameraHandler);
            Log.i(TAG, "initCameraRendering() - createCaptureSession() completed");
            return;
        } catch (Throwable t) {
            Log.e(TAG, "initCameraRendering() - createCaptureSession() failed", t);
        }
        synchronized (cameraHandler) {
            cameraHandler.notifyAll();
        }
    }


    /**
     * Rebuild order for a new stream size: readers and session are dropped, sizes are chosen
     * again, and rendering is set up with the new readers.
     */
    private final Runnable reconfigProc = () -> {
        stopCameraRendering();
        updateCameraCharacteristics();
        initCameraRendering();
    };

    /**
     * Returns when cameraOpening clears in onOpened or onError, or after 3 seconds; returns at
     * once if no open was started yet.
     */
    private void waitCameraOpen() {
        // busy-wait up to 3 seconds for the camera to open
        long end = System.currentTimeMillis() + 3_000;
        while (cameraOpening && end >= System.currentTimeMillis())
            Thread.yield();
    }

    /**
     * Returns when onClosed clears activeCameraDevice, or after 3 seconds.
     */
    private void waitCameraClose() {
        // busy-wait up to 3 seconds for the camera to close
        long end = System.currentTimeMillis() + 3_000;
        while (activeCameraDevice != null && end >= System.currentTimeMillis())
            Thread.yield();
    }

    @Override
    public void resume() {
        if (orientationListener != null && orientationListener.canDetectOrientation())
            orientationListener.enable();
        nativeStart();
        backendActive = true;
        if (usedCameraId != null) {
            cameraHandler.removeCallbacks(this::cameraOpen);
            cameraHandler.post(this::cameraOpen);
            waitCameraOpen();
        }
    }

    @Override
    public void pause() {
        if (orientationListener != null)
            orientationListener.disable();
        backendActive = false;
        if (activeCameraDevice != null) {
            cameraHandler.post(this::cameraClose);
            waitCameraClose();
        }
        nativeStop();
    }

    @Override
    public void destroy() {
        backendActive = false;
        orientationListener = null;
        InputManager.getSurfaceView().getHolder().removeCallback(previewSurfaceCallback);
        if (cameraManager != null)
            cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback);
        if (activeCameraDevice != null)
            cameraHandler.post(this::cameraClose);
        waitCameraClose();
        cameraThread.quitSafely();
    }

    @Override
    public void reconfigureStream() {
        if (activeCameraDevice == null || requestedPixelCount == InputManager.getStreamPixelCount())
            return;
        nativeCameraScalingChanged(-1,-1);
        try {
            // The lock is held while posting, so the camera thread cannot reach its notifyAll
            // until wait() releases the monitor, and the wakeup cannot be missed.
            // startCaptureSession, onConfigureFailed, or initCameraRendering failing or finding no
            // camera wakes it.
            synchronized (cameraHandler) {
                cameraHandler.removeCallbacks(reconfigProc);
                cameraHandler.post(reconfigProc);
                cameraHandler.wait();
            }
        } catch (InterruptedException e) {
        }
    }

    @Override
    public int getActiveCamera() {
        return activeCamera;
    }

    @Override
    public int getCameraCount() {
        return cameraIds.size();
    }

    /**
     * One-shot: the listener is cleared after it is called, so later events go unreported until
     * setActiveCamera sets a new one. A null errMsg means success.
     */
    private void cameraNotifyCallback(String errMsg) {
        if (mCameraChangeListener == null)
            return;
        mCameraChangeListener.onCameraChange(activeCamera, errMsg);
        mCameraChangeListener = null;
    }

    /**
     * Runs on cameraHandler. While an open is in progress, it requeues itself behind that open's
     * callbacks. If the selected id is not in the current list, or opening throws, it retries
     * every 100 ms for as long as the backend is active.
     */
    private void cameraOpen() {
        if (!backendActive)
            return;
        if (activeCameraDevice != null && activeCameraDevice.getId().equals(usedCameraId)) {
            Log.i(TAG, "cameraOpen() camera " + usedCameraId + " already active");
            return;
        }
        if (cameraOpening) {
            cameraHandler.post(this::cameraOpen);
            return;
        }
        try {
            if (cameraIds.contains(usedCameraId)) {
                Log.i(TAG, "cameraOpen() using " + usedCameraId);
                cameraManager.openCamera(usedCameraId, cameraStateCallback, cameraHandler);
                // Set after openCamera returns; onOpened and onError run later on this same thread
                // and clear it, so they always see it set.
                cameraOpening = true;
                return;
            }
            Log.w(TAG, "cameraOpen() the device is unavailable.. try later");
        } catch (Throwable t) {
            Log.e(TAG, "cameraOpen() failed", t);
            cameraNotifyCallback(t.getMessage());
        }
        cameraHandler.postDelayed(this::cameraOpen, 100);
    }

    /**
     * Closing is asynchronous: activeCameraDevice stays set until onClosed, which is what
     * waitCameraClose watches for.
     */
    private void cameraClose() {
        stopCameraRendering();
        if (activeCameraDevice != null) {
            Log.i(TAG, "closing camera " + activeCameraDevice.getId());
            activeCameraDevice.close();
            listener.stopVideoSource();
            nativeCameraClosed();
        }
    }

    /**
     * Selected camera id; null after an invalid selection, which stops resume and onError from
     * reopening.
     */
    private String usedCameraId = null;
    /**
     * Index into cameraIds of the open camera, or -1 when none is open.
     */
    private int activeCamera = -1;
    /**
     * Index requested by setActiveCamera, applied in onOpened.
     */
    private int pendingCamera = 1;

    private InputManager.CameraChangeListener mCameraChangeListener = null;

    @Override
    public void setActiveCamera(int cameraId, InputManager.CameraChangeListener changeListener) {
        mCameraChangeListener = changeListener;
        String neu = (cameraId >= 0 && cameraId < cameraIds.size()) ? cameraIds.get(cameraId) : null;
        String errMsg = (neu != null)
                ? null : "Invalid camera requested";
        usedCameraId = neu;
        if (cameraId == activeCamera || errMsg != null) {
            Log.w(TAG, "setActiveCamera() idx:" + cameraId + " failed:" + errMsg);
            cameraNotifyCallback(errMsg);
            return;
        }
        listener.stopVideoSource();
        pendingCamera = cameraId;
        Log.i(TAG, "setActiveCamera() idx:" + cameraId + " id:" + usedCameraId);
        if (activeCameraDevice != null)
            cameraHandler.post(this::cameraClose);
        if (!backendActive)
            return;
        waitCameraClose();
        cameraZoomLevel = 1.0f;
        torchActive = false;
        cameraHandler.removeCallbacks(AndroidBackend.this::cameraOpen);
        cameraHandler.post(AndroidBackend.this::cameraOpen);
        waitCameraOpen();
    }

    @Override
    public boolean toggleTorch(boolean on) {
        if (isTorchActive() == on)
            return true;
        if (activeCameraDevice == null || !cameraFlashAvailable) {
            Log.e(TAG, "toggleTorch() failed: no active device or flash unavailable");
            return false;
        }
        try {
            torchActive = on;
            if (captureSession != null) {
                cameraHandler.post(() -> {
                    startCaptureSession(captureSession);
                });
            }
        } catch (Throwable e) {
            Log.w(TAG, "toggleTorch() failed: " + e.toString());
            return false;
        }
        return true;
    }

    @Override
    public boolean isTorchActive() {
        return torchActive;
    }

    /**
     * Maps a ratio onto the range from 1 to the maximum digital zoom. Example: maximum 4 and ratio
     * 0.5 give 0.5*3+1 = 2.5.
     */
    public void setCameraZoomRatio(float zoom) {
        if (activeCameraDevice == null)
            return;
        cameraZoomLevel = zoom * (cameraMaxZoomLevel - 1) + 1;
        if (captureSession != null) {
            cameraHandler.post(() -> {
                startCaptureSession(captureSession);
            });
        }
        Log.i(TAG,"Setting zoom factor to '" + cameraZoomLevel + "x'.");
    }

    @Override
    public void setCameraZoomLevel(float zoom) {
        if (activeCameraDevice == null)
            return;
        cameraZoomLevel = Math.min(zoom, cameraMaxZoomLevel);
        if (captureSession != null) {
            cameraHandler.post(() -> {
                startCaptureSession(captureSession);
            });
        }
        Log.i(TAG,"Setting zoom factor to '" + cameraZoomLevel + "x'.");
    }

    /**
     * All camera callbacks, capture setup and reconfiguration run on this thread; its handler's
     * monitor is what reconfigureStream waits on.
     */
    private final HandlerThread cameraThread = new HandlerThread("AndroidBackend");
    private final Handler cameraHandler;

    native private void nativeStart();
    native private void nativeStop();
    native private void nativeSetImageReader(ImageReader reader);
    native private void nativeCameraChanged(boolean frontend, int rotation);
    native private void nativeCameraScalingChanged(float horiz, float vert);
    native private void nativeCameraClosed();
}
