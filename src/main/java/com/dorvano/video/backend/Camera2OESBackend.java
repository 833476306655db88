/*
 * Runs a camera2 device as a video source whose frames go through a SurfaceTexture into a texture
 * that native code creates and releases. The availability callback rebuilds an ordered list of
 * camera ids. setActiveCamera and resume post cameraOpen to InputManager.cameraHandler(), and
 * onOpened reads the device's characteristics, picks the stream and still sizes, reports the frame
 * rotation to native code and posts initCameraRendering. That method creates a capture session
 * whose onConfigured starts a repeating request. Public calls hand work to the camera handler,
 * then spin for up to 3 seconds on activeCameraDevice or cameraOpening, or block in wait() on the
 * handler object until a session step calls notifyAll.
 */
package com.dorvano.video.backend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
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

import app.device.DeviceModel;

public class Camera2OESBackend extends InputBackend {
	private static final String LOGTAG = "Camera2OESBackend";

	private CameraManager cameraManager = null;
	private final LinkedList<String> cameraIds = new LinkedList<>();
	private CameraDevice activeCameraDevice = null;
	private boolean torchActive = false;
	private CameraCaptureSession captureSession = null;
	private boolean backendActive = false;
	private int requestedPixelCount = 0;
	private int requestedFPS = 0;
	/**
	 * Stream output format, chosen as YUV_420_888 before NV21 and left at 0 if neither is offered,
	 * plus the stream frame size; updateCameraCharacteristics sets all three each time a camera
	 * opens.
	 */
	private int frameFormat, frameWidth = 0, frameHeight = 0;
	/**
	 * Still capture format and size, written only by setupImageFormat, which falls back to
	 * 1920x1080 JPEG.
	 */
	private int imageFormat, imageWidth = 0, imageHeight = 0;
	private boolean cameraFlashAvailable = false;
	/**
	 * On products matching this pattern, toggleTorch may drive the flash of the first listed
	 * camera through CameraManager.setTorchMode when the active camera has no flash.
	 */
	private final boolean useAnyTorch = Build.PRODUCT.matches("embt4(eu|ww)");
	/**
	 * cameraZoomLevel is the requested zoom. cameraZoomLevelActual is the part applied by cropping
	 * the sensor, capped at cameraMaxZoomLevel. cameraZoomLevelOverflow is the rest, which is
	 * passed to setDigitalZoomLevel; for example, a request of 8 with a maximum of 4 gives actual
	 * 4 and overflow 2.
	 */
	private float cameraZoomLevel = 1.0f, cameraZoomLevelActual = 1.0f, cameraZoomLevelOverflow = 1.0f, cameraMaxZoomLevel = 1.0f;
	private Rect cameraZoomRect = null;
	private boolean cameraSupportsStillImage = true;
	private int cameraSensorOrientation = 0;
	private boolean hasFrontCamera = false;
	private int internalCameraCount = 0;

	/**
	 * True from a successful openCamera call until onOpened, onDisconnected or onError for that
	 * device. While it is set, cameraOpen reposts itself, and resume and setActiveCamera spin on
	 * it.
	 */
	private boolean cameraOpening = false;
	private Surface frameSurface = null;
	private SurfaceTexture cameraTexture = null;
	private int cameraTextureId = 0;
	/**
	 * Counts completed captures of the current repeating sequence only; getStreamFrame waits for
	 * this to reach 5. captureSequenceId is -1 while no sequence is running.
	 */
	private int captureFrameIndex = 0;
	private int captureSequenceId = -1;
	/**
	 * Kept as fields so removeCallbacks can find earlier posts of the same Runnable, which leaves
	 * at most one pending copy after each remove-then-post.
	 */
	private final Runnable cameraOpenTask = this::cameraOpen;
	private final Runnable initCameraRenderingTask = this::initCameraRendering;

	/**
	 * When set, the next session renders at the still image size and uses the still capture
	 * template where the camera supports it.
	 */
	private boolean stillCapture = false;

	private native void nativeCameraReset();
	private native void nativeCameraClosed();
	private native void nativeStart();
	private native void nativeStop();
	private native int nativeFrameTexture(int w, int h);
	private native void nativeCameraChanged(int camIdx, int deg);
	
	/**
	 * Callbacks for openCamera; they arrive on the camera handler because that handler is passed
	 * to openCamera.
	 */
	private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
		public static final int defaultCode = 0;
		@Override
		public void onOpened(CameraDevice camera) {
			// Close the camera if the backend was paused while it was opening.
			if (!backendActive) {
				Log.i(LOGTAG, "onOpened() camera " + camera.getId() + " - closing as backend is inactive");
				camera.close();
				cameraOpening = false;
				return;
			}

			// activeCamera takes the index that setActiveCamera stored in pendingCamera.
			// activeCameraDevice must be set first because updateCameraCharacteristics reads its
			// id.
			activeCameraDevice = camera;
			activeCamera = pendingCamera;
			updateCameraCharacteristics();
			stillCapture = false;

			// Some devices require the camera frame to be rotated
			int cameraOrientationCorrection = 0;
			// Rotation corrections in degrees for listed products and device models: one for
			// internal cameras and one for the camera in the last list slot.
			int extCamOrientationCorrection = 0;
			if (Build.PRODUCT.matches("m[34]00|m4000")) {
				cameraOrientationCorrection = 180;
			} else if (Build.PRODUCT.matches("embt4(eu|ww)") && isBT35Connected) {
				cameraOrientationCorrection = 180;
				extCamOrientationCorrection = 180;
			} else if (DeviceModel.current == DeviceModel.ALMER_ARC || DeviceModel.current == DeviceModel.ALMER_ARC_V1 || DeviceModel.current == DeviceModel.ALMER_ARC_V2) {
				cameraOrientationCorrection = 180;
			}

			Log.i(LOGTAG, "cameraOrientationCorrection: " + cameraOrientationCorrection + " extCamOrientationCorrection:" + extCamOrientationCorrection);

			// Indexes at or past internalCameraCount refer to the camera added last in
			// updateCameraList. Native code gets kind 2 with only the external correction.
			if (activeCamera >= internalCameraCount) {
				nativeCameraChanged(2, extCamOrientationCorrection);
			} else if (hasFrontCamera && activeCamera == 1) {
				// Front camera
				int deg = cameraSensorOrientation;
				// Example: sensor 270, natural rotation 0, no correction gives (0+360+0+180)%360 =
				// 180, then 270+180 = 450 and 450%360 = 90.
				deg += (InputManager.getNaturalRotation() + 360 + cameraOrientationCorrection + 180) % 360;
				deg %= 360;
				nativeCameraChanged(1, deg);

			} else { // Rear camera
				int deg = cameraSensorOrientation;
				// Example: sensor 90, natural rotation 0, no correction gives 180, then 90-180 =
				// -90, +360 = 270. With a 180 correction the subtracted term is 0 and the result
				// stays 90.
				deg -= (InputManager.getNaturalRotation() + 360 + cameraOrientationCorrection + 180) % 360;
				deg += 360;
				deg %= 360;
				nativeCameraChanged(0, deg);
			}
			// The listener is told of success only after rendering is posted and the video source
			// is started. cameraOpening is cleared last so threads spinning in resume or
			// setActiveCamera resume after all of this.
			InputBackend.onCameraPositionChanged(activeCamera);

			Log.i(LOGTAG, "onOpened() camera " + camera.getId());
			InputManager.cameraHandler().removeCallbacks(initCameraRenderingTask);
			InputManager.cameraHandler().post(initCameraRenderingTask);

			InputBackend.startVideoSource();
			cameraNotifyCallback(null);
			cameraOpening = false;
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			Log.w(LOGTAG, "onDisconnected() camera " + camera.getId());

			cameraNotifyCallback("Camera disconnected");
			// Only the open device's disconnect resets the active index and closes it. A device
			// that disconnects while still opening is closed and clears cameraOpening.
			if (activeCameraDevice != null && activeCameraDevice.getId().equals(camera.getId())) {
				// cameraClose leaves activeCameraDevice set until onClosed clears it.
				activeCamera = -1;

				cameraClose();
				InputBackend.onActiveDeviceRemoved();
			} else {
				camera.close();
				cameraOpening = false;
			}
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			Log.w(LOGTAG, "onError() camera " + camera.getId() + ": " + error);

			cameraNotifyCallback("Code " + error);
			cameraOpening = false;
			// A device that errors before it became active is closed here. A retry is scheduled
			// in either case.
			if (activeCameraDevice == null || !activeCameraDevice.getId().equals(camera.getId())) {
				camera.close();
			}
			// Posted instead of run inline, so the close and reopen happen after this callback
			// returns.
			InputManager.cameraHandler().post(this::retryAfterError);
		}

		@Override
		public void onClosed(CameraDevice camera) {
			// Only the active device's close clears the state, so a late close of another device
			// leaves the current camera untouched; pause, destroy and setActiveCamera wait for
			// this.
			if (activeCameraDevice != null && activeCameraDevice.getId().equals(camera.getId())) {
				InputManager.cameraHandler().removeCallbacks(initCameraRenderingTask);
				Log.i(LOGTAG, "onClosed() camera " + camera.getId());
				activeCameraDevice = null;
				activeCamera = -1;
			}
		}
		// Closes the active device and, if a camera id is still selected, reopens it after 100 ms.
		private void retryAfterError() {
			cameraClose();
			if (usedCameraId != null) {
				InputManager.cameraHandler().removeCallbacks(cameraOpenTask);
				InputManager.cameraHandler().postDelayed(cameraOpenTask, 100);
			}
		}
	};

	/**
	 * Any availability change of any camera rebuilds the whole id list.
	 */
	private final CameraManager.AvailabilityCallback cameraAvailabilityCallback = new CameraManager.AvailabilityCallback() {
		@Override
		public void onCameraAvailable(String cameraId) {
			Log.i(LOGTAG, "onCameraAvailable() camera " + cameraId + " - updateCameraList()");
			updateCameraList();
		}

		@Override
		public void onCameraUnavailable(String cameraId) {
			Log.i(LOGTAG, "onCameraUnavailable() camera " + cameraId + " - updateCameraList()");
			updateCameraList();
		}
	};

	/**
	 * Static switches: useZoom is cleared for the products listed below; the other two stay on.
	 */
	private static boolean useControl = true;
	private static boolean useZoom = true;
	private static boolean useFlash = true;
	private static boolean isBT40CamFlipped = false;
	private boolean isBT35Connected = false;
	private String usedCameraId = null;
	private int activeCamera = -1;
	/**
	 * Index used by onOpened for activeCamera; setActiveCamera overwrites it before each open.
	 */
	private int pendingCamera = 1;
	private CameraSelectionCallback cameraChangeListener = null;

	/**
	 * cameraZoom10Required makes startCaptureSession set a crop region even at zoom 1.0.
	 * stillCaptureUsesStream keeps a single frame mode and fixes the requested pixel count at
	 * 1920*1080.
	 */
	private static boolean cameraZoom10Required = false;
	private static boolean stillCaptureUsesStream = false;

	static {
		/* Disable camera2 zoom on products where it is broken */
		String [] camera2ZoomBrokenProducts = { "sdm710", "OnePlus5T", "guamp_retailen" };
		for (String product : camera2ZoomBrokenProducts) {
			if (product.equals(Build.PRODUCT)) {
				Log.w(LOGTAG, "Disabling broken camera2 zoom on " + Build.PRODUCT);
				useZoom = false;
				break;
			}
		}
		// Set only when both the product and the build id match these patterns; updateCameraList
		// uses it when it orders the camera list.
		if (Build.PRODUCT.matches("embt4(eu|ww)") && Build.ID.matches(".*_[A-Z]+(1\\.[1-9]|2)\\..*")) {
			isBT40CamFlipped = true;
		}
		cameraZoom10Required = Build.PRODUCT.equals("m300");
		stillCaptureUsesStream = Build.PRODUCT.equals("HMT-1");
	}

	@Override
	public Size getFrameSize() {
		return new Size(frameWidth, frameHeight);
	}

	@Override
	public Size getImageSize() {
			return new Size(imageWidth, imageHeight);
	}

	@Override
	public void init() {
		// With a null handler the availability callbacks run on the looper of the thread calling
		// init; updateCameraList then runs once directly to fill the list.
		cameraManager = (CameraManager) activity.get().getSystemService(Context.CAMERA_SERVICE);
		cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, null);
		updateCameraList();
	}

	/**
	 * Runs on the camera handler, either posted or self-reposted, and stops at the first check
	 * that applies.
	 */
	@SuppressLint("MissingPermission")
	private void cameraOpen() {
		if (!backendActive) {
			return;
		}
		if (activeCameraDevice != null && activeCameraDevice.getId().equals(usedCameraId)) {
			Log.i(LOGTAG, "cameraOpen() camera " + usedCameraId + " already active");
			return;
		}
		// Another open is still in flight; repost so this runs again after the handler works
		// through pending callbacks.
		if (cameraOpening) {
			InputManager.cameraHandler().post(cameraOpenTask);
			return;
		}
		try {
			// The id is absent while the camera is unavailable, so this retries every 100 ms until
			// the list holds it again or the backend is paused.
			if (cameraIds.contains(usedCameraId)) {
				Log.i(LOGTAG, "cameraOpen() using " + usedCameraId);
				cameraManager.openCamera(usedCameraId, cameraStateCallback, InputManager.cameraHandler());
				// Set after openCamera returns; the state callback uses this same handler, so it
				// cannot run before this line.
				cameraOpening = true;
			} else {
				Log.w(LOGTAG, "cameraOpen() the device is unavailable.. try later");
				InputManager.cameraHandler().postDelayed(cameraOpenTask, 100);
			}
		} catch (Throwable e) {
			Log.e(LOGTAG, "cameraOpen() failed", e);
			cameraNotifyCallback(e.getMessage());
			InputManager.cameraHandler().postDelayed(cameraOpenTask, 100);
		}
	}

	/**
	 * Releases the session, surface and texture before closing the device. activeCameraDevice
	 * stays non-null until onClosed, which is what pause, destroy and setActiveCamera poll.
	 */
	private void cameraClose() {
		stopCameraRendering();
		if (activeCameraDevice != null) {
			Log.i(LOGTAG, "closing camera " + activeCameraDevice.getId());
			activeCameraDevice.close();
			stopVideoSource();
			nativeCameraClosed();

			stillCapture = false;
		}
	}

	/**
	 * The listener fires once: it is cleared after the first event, so later errors or opens go
	 * unreported until setActiveCamera sets a new one.
	 */
	private void cameraNotifyCallback(String error) {
		if (cameraChangeListener == null) {
			return;
		}
		cameraChangeListener.onCameraEvent(activeCamera, error);
		cameraChangeListener = null;
	}

	/**
	 * Returns the first entry of values found in list, checked in the order of values, or 0 if
	 * none is found. For example, list {NV21, YUV_420_888} with values (YUV_420_888, NV21) gives
	 * YUV_420_888.
	 */
	private int firstFormat(int [] list, int ... values) {
		for(int v : values) {
			for(int l : list) {
				if (l == v) {
					return v;
				}
			}
		}
		return 0;
	}

	/* Waits briefly for the first frames, then latches the latest frame and its transform. */
	private void getStreamFrame(float[] transform) {
		// Polls in 50 ms steps for up to 2 seconds until 5 captures of the current sequence have
		// completed. updateTexImage needs the texture's OpenGL context to be current on the
		// calling thread, and failures are only logged.
		if (cameraTexture == null) {
			Log.w(LOGTAG, "getStreamFrame() - null texture");
			return;
		}
		try {
			if (captureFrameIndex < 5) {
				long timeoutTs = System.currentTimeMillis() + 2000;
				while (captureFrameIndex < 5 && timeoutTs >= System.currentTimeMillis()) {
					Thread.sleep(50);
				}
			}
			cameraTexture.updateTexImage();
			cameraTexture.getTransformMatrix(transform);
		} catch (Throwable e) {
			Log.e(LOGTAG, "getStreamFrame() - updateTexImage() failed", e);
		}
	}

	/**
	 * Keeps sizes whose integer w*10/h lies within 100 of 13, then picks the one whose pixel count
	 * is nearest 4000*1333. For example, 2592x1944 (delta 293,152) beats 4000x3000 (delta
	 * 6,668,000). A later format wins only if it is strictly closer.
	 */
	private void setupImageFormat(StreamConfigurationMap sm, int... formats) {
		imageFormat = imageHeight = imageWidth = 0;
		int bestDelta = Integer.MAX_VALUE;

		for (int format : formats) {
			Size[] sizes = sm.getOutputSizes(format);
			if (sizes == null) {
				continue;
			}
			for (Size size : sizes) {
				if (Math.abs(13 - size.getWidth() * 10 / size.getHeight()) <= 100) {
					int delta = Math.abs(size.getWidth() * size.getHeight() - 4000 * 1333);
					if (delta < bestDelta) {
						imageWidth = size.getWidth();
						imageHeight = size.getHeight();
						imageFormat = format;
						bestDelta = delta;
					}
				}
			}
		}
		if (imageWidth == 0) {
			Log.e(LOGTAG, "setupImageFormat() no still image resolution found.");
			imageWidth = 1920;
			imageHeight = 1080;
			imageFormat = ImageFormat.JPEG;
		}
	}

	/**
	 * Runs when a camera opens and when the stream is reconfigured. Any exception is logged and
	 * leaves the fields as far as they got.
	 */
	private void updateCameraCharacteristics() {
		// This count is compared again by reconfigureStream(false) to decide whether a rebuild is
		// needed.
		requestedPixelCount = stillCaptureUsesStream ? (1920 * 1080) : InputManager.getStreamPixelCount();
		requestedFPS = InputManager.getStreamFPS();

		try {
			CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(activeCameraDevice.getId());
			List<Integer> coll = new ArrayList<>();
			int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
			if (capabilities != null) {
				for (int capability : capabilities) {
					coll.add(capability);
				}
			}
			// These keys unbox directly, so a missing value throws and ends up in the catch at the
			// bottom.
			cameraFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			cameraMaxZoomLevel = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
			cameraZoomRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			cameraSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			Log.i(LOGTAG, "cameraSensorOrientation: " + cameraSensorOrientation);
			// Still capture counts as supported unless the camera lists depth output without
			// backward compatibility.
			cameraSupportsStillImage = coll.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) ||
					!coll.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT);
			StreamConfigurationMap sm = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			frameWidth = frameHeight = frameFormat = 0;
			int [] ofmt = sm.getOutputFormats();
			for(int fmt : ofmt) {
				StringBuilder builder = new StringBuilder();
				for(Size size : sm.getOutputSizes(fmt)) {
					if (builder.length() > 0) {
						builder.append(", ");
					}
					builder.append(size.toString());
				}
				Log.i(LOGTAG, "Supported sizes (0x" + Integer.toHexString(fmt) + "): " + builder);
			}

			frameFormat = firstFormat(ofmt, ImageFormat.YUV_420_888, ImageFormat.NV21);

			// Must run before the size choice, because the overflow it computes drives the
			// upscaling step below.
			updateZoomSettings();

			// InputBackend receives the list and may return a preferred size; a width of 0 means
			// there is none and the default picker runs.
			Size[] preferredList = sm.getOutputSizes(frameFormat);
			InputBackend.onResolutionListChanged(preferredList);
			frameWidth = InputBackend.preferredStreamFrameWidth();
			frameHeight = InputBackend.preferredStreamFrameHeight();

			// Default picker example: requested 921,600 pixels, list [1920x1080, 1280x720,
			// 640x480]. 1920x1080 is taken first (delta 0, acceptable); 1280x720 is acceptable and
			// no larger, so it replaces it; 640x480 has delta 4 > 0 and is skipped. The result is
			// 1280x720.
			if (frameWidth == 0) {
				int bestDelta = 100;
				boolean hasMatchingResolution = false;

				/* Pick a default resolution */
				for(Size size : preferredList) {
					/* Resolutions over 1920x1080 are not interesting. */
					if (size.getWidth() > 1920 || size.getHeight() > 1080) {
						continue;
					}

					/* Penalize aspect ratios that differ from 16:9 */
					int delta = 17 - (size.getWidth() * 10 / size.getHeight());
					if (delta < 0) {
						delta = (-(delta * 3)) / 2;
					}
					/* Is the size large enough for the requested pixel count? */
					boolean acceptable = delta <= bestDelta &&
							size.getWidth() * size.getHeight() >= requestedPixelCount &&
							size.getWidth() % 8 == 0;

					// The first size is always taken. Once an acceptable size is held, only
					// acceptable sizes no larger than it replace it, which shrinks toward the
					// smallest fit. Until then, only sizes at least as large in both dimensions
					// replace it.
					boolean acceptBetter = frameWidth == 0 || (
							hasMatchingResolution ?
									acceptable && size.getWidth() <= frameWidth && size.getHeight() <= frameHeight :
									size.getWidth() >= frameWidth && size.getHeight() >= frameHeight);

					if (acceptBetter) {
						frameWidth = size.getWidth();
						frameHeight = size.getHeight();
						bestDelta = delta;
						hasMatchingResolution = acceptable;
					}
				}
			}

			if (frameWidth == 0) {
				/* Fallback if no resolution was chosen. */
				frameWidth = 640;
				frameHeight = 480;
			}

			// With overflow zoom, it looks for a same-ratio size near frame pixels times overflow.
			// The first same-ratio size is always taken, then a size replaces it if it is at or
			// above the target and no larger in both dimensions, or below the target but with at
			// least the pixels of the current pick.
			if (cameraZoomLevelOverflow > 1.0f) {
				int aspectRatio = frameWidth * 10 / frameHeight;
				int minPixels = (int)(frameWidth * frameHeight * cameraZoomLevelOverflow);
				int bestFrameWidth = frameWidth, bestFrameHeight = frameHeight;
				boolean hasBestMatch = false;

				for(Size size : preferredList) {
					if (size.getWidth() * 10 / size.getHeight() != aspectRatio) {
						continue;
					}
					int sizePixels = size.getWidth() * size.getHeight();
					int bestMatchPixels = bestFrameWidth * bestFrameHeight;

					boolean isAcceptableResolution =
						(!hasBestMatch ||
								((sizePixels >= minPixels && size.getWidth() <= bestFrameWidth && size.getHeight() <= bestFrameHeight) ||
										(sizePixels < minPixels && sizePixels >= bestMatchPixels)));

					if (isAcceptableResolution) {
						hasBestMatch = true;
						bestFrameWidth = size.getWidth();
						bestFrameHeight = size.getHeight();
					}
				}

				if (frameWidth != bestFrameWidth) {
					Log.i(LOGTAG, "updateCameraCharacteristics() upscaling frame " + frameWidth + "x" + frameHeight + " -> " + bestFrameWidth + "x" + bestFrameHeight + " for zoom " + cameraZoomLevelOverflow + " -> " + (cameraZoomLevelOverflow * (float)bestFrameWidth / (float)frameWidth));
					// Example: frame 1280x720 with overflow 2 picks 1920x1080 from [1920x1080,
					// 1280x720], and the overflow becomes 2*1920/1280 = 3.
					cameraZoomLevelOverflow = cameraZoomLevelOverflow * (float)bestFrameWidth / (float)frameWidth;
					frameWidth = bestFrameWidth;
					frameHeight = bestFrameHeight;
				}
			}

			setupImageFormat(sm, ImageFormat.YUV_420_888, ImageFormat.NV21, ImageFormat.JPEG);

			Log.i(LOGTAG, "updateCameraCharacteristics() " +
						  "frame(0x" + Integer.toHexString(frameFormat) + "):" + frameWidth + "x" + frameHeight + " " +
						  "image(0x" + Integer.toHexString(imageFormat) + "):" + imageWidth + "x" + imageHeight + " " +
						  "flash:" + cameraFlashAvailable +
						  " still:" + cameraSupportsStillImage);
		} catch (Throwable e) {
			Log.e(LOGTAG, "updateCameraCharacteristics() failed", e);
		}
	}

	/**
	 * Picks the first external camera, the first front camera, and a back camera that prefers one
	 * with a flash: a later back camera replaces a flashless one. A camera whose characteristics
	 * throw IllegalArgumentException is skipped.
	 */
	private void updateCameraList() {
		String extCamId = null, backCamId = null, frontCamId = null;
		boolean backCamFlashAvailable = false;
		boolean extCamUsesRawFormat = false;
		isBT35Connected = false;

		try {
			String [] cams = cameraManager.getCameraIdList();
			for(String camId : cams) {
				try {
					CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(camId);
					boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
					int facing = characteristics.get(CameraCharacteristics.LENS_FACING);

					switch(facing) {
						default: break;
						case CameraCharacteristics.LENS_FACING_EXTERNAL:
							if (extCamId == null) {
								// Checked only for the first external camera found; the raw-format
								// scan below runs only when this matches.
								isBT35Connected = (isBT40CamFlipped && camId.matches("/dev/video[34]"));
								extCamId = camId;
								if (isBT35Connected) {
									StreamConfigurationMap sm = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
									int [] ofmt = sm.getOutputFormats();
									for(int fmt : ofmt) {
										if (fmt == ImageFormat.RAW_PRIVATE || fmt == ImageFormat.RAW10) {
											extCamUsesRawFormat = true;
											break;
										}
									}
								}
							}
							break;
						case CameraCharacteristics.LENS_FACING_BACK:
							if (backCamId == null || (!backCamFlashAvailable && flashAvailable)) {
								backCamId = camId;
								backCamFlashAvailable = flashAvailable;
							}
							break;
						case CameraCharacteristics.LENS_FACING_FRONT:
							if (frontCamId == null) {
								frontCamId = camId;
								hasFrontCamera = true;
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

		// Unless all three conditions hold, the back camera goes in the first slot and the
		// external camera in the last. For example, back, front and external give [back, front,
		// external] with two internal cameras.
		if (!isBT40CamFlipped || !isBT35Connected || !extCamUsesRawFormat) {
			String tmp = extCamId; extCamId = backCamId; backCamId = tmp;
		}

		cameraIds.clear();
		if (extCamId != null) {
			cameraIds.add(extCamId);
		}
		if (frontCamId != null) {
			cameraIds.add(frontCamId);
		}

		// Taken before the last slot is added, so onOpened treats only the last entry as external.
		internalCameraCount = cameraIds.size();

		if (backCamId != null) {
			cameraIds.add(backCamId);
		}

		InputBackend.onCameraCountChanged();
	}

	/**
	 * Example: requested 6 with maximum 4 gives actual 4 and overflow 1.5; requested 3 gives
	 * actual 3 and overflow 1.
	 */
	private void updateZoomSettings() {
		if (cameraZoomLevel > cameraMaxZoomLevel) {
			cameraZoomLevelOverflow = cameraZoomLevel / cameraMaxZoomLevel;
			cameraZoomLevelActual = cameraMaxZoomLevel;
			Log.i(LOGTAG, "Clamping zoom factor to " + cameraZoomLevelActual + "x overflow:" + cameraZoomLevelOverflow + "x");
		} else {
			cameraZoomLevelOverflow = 1.0f;
			cameraZoomLevelActual = cameraZoomLevel;
		}
	}

	/**
	 * Without force, it returns when no camera is open or the requested pixel count is unchanged,
	 * so only a changed stream size rebuilds the session.
	 */
	private void reconfigureStream(boolean force) {
		if (!force) {
			int pc = stillCaptureUsesStream ? 1920 * 1080 : InputManager.getStreamPixelCount();
			if (activeCameraDevice == null || requestedPixelCount == pc) {
				return;
			}
		}
		/* Reset the native pipeline before stopping the capture session. */
		nativeCameraReset();

		try {
			// This must run off the camera handler thread. wait() has no timeout and only returns
			// when startCaptureSession(), a configure failure or initCameraRendering() finding no
			// camera calls notifyAll() on the handler.
			// That code runs on the handler itself, so waiting there would block it forever.
			synchronized (InputManager.cameraHandler()) {
				// Session teardown, size selection and reposting of the setup all happen while
				// holding the handler's monitor, which wait() releases.
				stopCameraRendering();
				updateCameraCharacteristics();
				InputManager.cameraHandler().removeCallbacks(initCameraRenderingTask);
				InputManager.cameraHandler().post(initCameraRenderingTask);
				InputManager.cameraHandler().wait();
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Runs on the camera handler and ends in createCaptureSession. Its callbacks call
	 * startCaptureSession or notifyAll, which releases threads waiting in reconfigureStream or
	 * switchFrameMode.
	 */
	private void initCameraRendering() {
		if (activeCameraDevice == null) {
			Log.w(LOGTAG, "initCameraRendering() camera not yet opened");
			// A camera closed after reconfigureStream() or switchFrameMode() posted this leaves
			// that caller waiting; woken here.
			synchronized (InputManager.cameraHandler()) {
				InputManager.cameraHandler().notifyAll();
			}
			return;
		}

		// An existing session is kept as is; callers replace one only after stopCameraRendering
		// has cleared it.
		if (captureSession != null) {
			Log.i(LOGTAG, "initCameraRendering() ignored - session already exists");
			return;
		}

		// The surface is built once per session and reused until stopCameraRendering releases it;
		// its size follows the current frame mode.
		if (frameSurface == null) {
			cameraTextureId = nativeFrameTexture(stillCapture ? imageWidth : frameWidth, stillCapture ? imageHeight : frameHeight);
			// A texture id of 0 means native code has none ready yet, so setup retries every 50 ms
			// without waking any waiting thread.
			if (cameraTextureId != 0) {
				cameraTexture = new SurfaceTexture(cameraTextureId);
				if (stillCapture) {
					cameraTexture.setDefaultBufferSize(imageWidth, imageHeight);
				} else {
					cameraTexture.setDefaultBufferSize(frameWidth, frameHeight);
				}
				frameSurface = new Surface(cameraTexture);
				Log.i(LOGTAG, "initCameraRendering() - OES surface created - texId:" + cameraTextureId);
			} else {
				Log.i(LOGTAG, "initCameraRendering() - delaying init - OES texId unavailable");
				InputManager.cameraHandler().removeCallbacks(initCameraRenderingTask);
				InputManager.cameraHandler().postDelayed(initCameraRenderingTask, 50);
				return;
			}
		}

		try {
			LinkedList<Surface> surfaces = new LinkedList<>();
			surfaces.add(frameSurface);

			CameraCaptureSession.StateCallback sc = new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession session) {
					Log.i(LOGTAG, "initCameraRendering() - createCaptureSession() configured");
					startCaptureSession(session);
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					Log.e(LOGTAG, "initCameraRendering() - createCaptureSession() failed for some reason");
					synchronized (InputManager.cameraHandler()) {
						InputManager.cameraHandler().notifyAll();
					}
				}
			};
			activeCameraDevice.createCaptureSession(surfaces, sc, InputManager.cameraHandler());
			Log.i(LOGTAG, "initCameraRendering() - createCaptureSession() completed");
		} catch (Throwable e) {
			Log.e(LOGTAG, "initCameraRendering() - createCaptureSession() failed", e);
			synchronized (InputManager.cameraHandler()) {
				InputManager.cameraHandler().notifyAll();
			}
		}
	}

	/**
	 * Lets code outside the class restart the repeating request on a given session.
	 */
	public static void restartCaptureSessionWith(Camera2OESBackend backend, CameraCaptureSession session) {
		backend.startCaptureSession(session);
	}

	/**
	 * Builds the repeating request from the current torch, zoom and frame mode. It is used for
	 * first setup and for zoom and torch restarts.
	 */
	private void startCaptureSession(CameraCaptureSession session) {
		try {
			// The previous session's in-flight captures are aborted even when the same session is
			// passed in, as it is for zoom and torch restarts.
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
			// The still template is used only in still mode on cameras that support still capture;
			// otherwise the preview template is used.
			int template = stillCapture && cameraSupportsStillImage ?
					CameraDevice.TEMPLATE_STILL_CAPTURE : CameraDevice.TEMPLATE_PREVIEW;
			CaptureRequest.Builder captureRequest = activeCameraDevice .createCaptureRequest(template);
			if (useControl) {
				captureRequest.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
			}
			if (useFlash && cameraFlashAvailable) {
				captureRequest.set(CaptureRequest.FLASH_MODE, (torchActive ? CameraCharacteristics.FLASH_MODE_TORCH : CameraCharacteristics.FLASH_MODE_OFF));
			}

			// The overflow left after sensor cropping is passed on every start, with a value of 1
			// when there is none.
			setDigitalZoomLevel(cameraZoomLevelOverflow);

			/* Apply zoom by cropping the active sensor array. */
			if (useZoom && cameraZoomRect != null && (cameraZoomLevelActual != 1.0f || cameraZoom10Required)) {
				// Crops evenly from each side: zoom 2 gives a ratio of 0.25, so a 4000x3000 array
				// is inset by 1000 and 750, leaving a centered 2000x1500. With zoom 1 the ratio is
				// 0 and the full array is used.
				float cropRatio = 0.5f - 0.5f / cameraZoomLevelActual;
				Rect zoomRect = new Rect(cameraZoomRect);
				zoomRect.inset((int)(cameraZoomRect.width() * cropRatio), (int)(cameraZoomRect.height() * cropRatio));
				captureRequest.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
			}

			captureRequest.addTarget(frameSurface);
			Log.i(LOGTAG, "initCameraRendering() - createCaptureRequest() replacing seqId:" + captureSequenceId + " frames:" + captureFrameIndex);

			/* Count frames of the new repeating request from zero */
			captureFrameIndex = 0;

			// The new sequence id is what lets onCaptureCompleted ignore completions from the
			// replaced request.
			captureSequenceId = captureSession.setRepeatingRequest(captureRequest.build(),
					new CameraCaptureSession.CaptureCallback() {
				@Override
				public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
					/* Callbacks are asynchronous, discard callbacks for an outdated capture sequence */
					if (captureSequenceId != result.getSequenceId()) {
						return;
					}
					captureFrameIndex++;
				}

				@Override
				public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
					Log.i(LOGTAG, "captureSession::onCaptureFailed() seqId:" + captureSequenceId + " reason:" + failure.getReason() + " " + failure);
				}
			}, InputManager.cameraHandler());
			Log.i(LOGTAG, "initCameraRendering() - createCaptureRequest() completed seqId:" + captureSequenceId);
		} catch (Throwable e) {
			captureSession = null;
			Log.e(LOGTAG, "initCameraRendering() - createCaptureRequest() failed", e);
			// A failed request retries with the same session after 100 ms; this run still notifies
			// waiting threads below.
			InputManager.cameraHandler().postDelayed(() -> startCaptureSession(session), 100);
		}
		// Reached on success and failure alike, and the no-device return notifies above, so a
		// thread waiting in reconfigureStream() is always released.
		synchronized (InputManager.cameraHandler()) {
			InputManager.cameraHandler().notifyAll();
		}
	}

	/**
	 * Reissues the request on the current session so the new crop region and overflow take effect
	 * without rebuilding the surface.
	 */
	private void restartZoomSession() {
		startCaptureSession(captureSession);
	}

	/**
	 * Same as a zoom restart; the torchActive value that toggleTorch already set goes into the new
	 * request.
	 */
	private void restartTorchSession() {
		startCaptureSession(captureSession);
	}

	/**
	 * Stops the request first, then releases the surface and the SurfaceTexture. Native code is
	 * told to free its texture by the (0,0) call, and the counters are reset so the next session
	 * counts from zero.
	 */
	private void stopCameraRendering() {
		try {
			if (captureSession != null) {
				captureSession.stopRepeating();
				captureSession.abortCaptures();
				captureSession = null;
			}
		} catch (Throwable e) {
			captureSession = null;
			Log.e(LOGTAG, "stopCameraRendering() failed", e);
		}
		if (frameSurface != null) {
			frameSurface.release();
			frameSurface = null;
		}

		if (cameraTexture != null) {
			cameraTexture.release();
			cameraTexture = null;
			/* Release the native OES texture. */
			nativeFrameTexture(0, 0);
			cameraTextureId = 0;
		}
		captureSequenceId = -1;
		captureFrameIndex = 0;
		Log.w(LOGTAG, "stopCameraRendering() completed");
	}

	@Override
	public void pause() {
		// Cleared first so an open still in flight closes itself in onOpened and cameraOpen stops
		// reposting.
		backendActive = false;
		// Close camera from camera thread on pause.
		if (activeCameraDevice != null) {
			// Closing runs on the camera handler; this thread spins up to 3 seconds for onClosed
			// before stopping native code.
			InputManager.cameraHandler().post(this::cameraClose);
			long timeoutTs = System.currentTimeMillis() + 3000;
			while (activeCameraDevice != null && timeoutTs >= System.currentTimeMillis()) {
				Thread.yield();
			}
		}
		nativeStop();
	}

	@Override
	public void destroy() {
		backendActive = false;
		if (cameraManager != null) {
			cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback);
		}
		if (activeCameraDevice != null) {
			InputManager.cameraHandler().post(this::cameraClose);
		}
		long timeoutTs = System.currentTimeMillis() + 3000;
		while (activeCameraDevice != null && timeoutTs >= System.currentTimeMillis()) {
			Thread.yield();
		}
	}

	@Override
	public void resume() {
		// Native code is started before the flag is set and any open is posted.
		nativeStart();
		backendActive = true;
		// Only a camera already chosen through setActiveCamera is reopened; the call then spins up
		// to 3 seconds while an open is in flight.
		if (usedCameraId != null) {
			InputManager.cameraHandler().removeCallbacks(cameraOpenTask);
			InputManager.cameraHandler().post(cameraOpenTask);
			long timeoutTs = System.currentTimeMillis() + 3000;
			while (cameraOpening && timeoutTs >= System.currentTimeMillis()) {
				Thread.yield();
			}
		}
	}

	@Override
	public boolean toggleTorch(boolean torch) {
		// Asking for the current state succeeds without touching the camera.
		if (isTorchActive() == torch) {
			return true;
		}
		if (!useAnyTorch && (activeCameraDevice == null || !cameraFlashAvailable)) {
			Log.e(LOGTAG, "toggleTorch() failed: no active device or flash unavailable");
			return false;
		}
		try {
			torchActive = torch;
			// The setTorchMode path goes through the first listed camera's flash and does not need
			// a running session.
			if (useAnyTorch && !cameraFlashAvailable) {
				String id = cameraIds.peekFirst();
				if (id != null && cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
					cameraManager.setTorchMode(id, torchActive);
				} else {
					torchActive = false;
				}
			} else {
				/* Torch is applied through the capture request of the running session */
				if (captureSession != null) {
					// torchActive is already set, so the posted restart builds its request with
					// the new flash mode.
					InputManager.cameraHandler().post(this::restartTorchSession);
				} else {
					torchActive = false;
				}
			}
			// Reports failure when either path had to reset torchActive because no flash or
			// session was there.
			if (torchActive != torch) {
				return false;
			}
		} catch (Throwable e) {
			Log.w(LOGTAG, "toggleTorch() failed: " + e);
			return false;
		}
		return true;
	}

	@Override
	public boolean isTorchActive() {
		return torchActive;
	}

	@Override
	public int getCameraCount() {
		return cameraIds.size();
	}

	@Override
	public Activity setActivity(Activity activity) {
		return super.setActivity(activity);
	}

	@Override
	public int getActiveCamera() {
		return activeCamera;
	}

	/**
	 * The listener is stored first so that every outcome, including an invalid index, reaches it
	 * once through cameraNotifyCallback.
	 */
	@Override
	public void setActiveCamera(int idx, CameraSelectionCallback callback) {
		String reason = null;
		cameraChangeListener = callback;

		usedCameraId = (idx >= 0 && idx < cameraIds.size()) ? cameraIds.get(idx) : null;
		if (usedCameraId == null) {
			reason = "Invalid camera requested";
		}

		// Choosing the already active index reports to the listener with a null reason and changes
		// nothing.
		if (idx == activeCamera || reason != null) {
			Log.w(LOGTAG, "setActiveCamera() idx:" + idx + " failed:" + reason);
			cameraNotifyCallback(reason);
			return;
		}

		// From here on, the old device is closed on the handler and the new id is opened by
		// cameraOpen.
		stopVideoSource();
		pendingCamera = idx;
		Log.i(LOGTAG, "setActiveCamera() idx:" + idx + " id:" + usedCameraId);
		if (activeCameraDevice != null) {
			InputManager.cameraHandler().post(this::cameraClose);
		}
		// While paused, only the selection is stored and resume opens it. While active, the call
		// spins up to 3 seconds for the close and then up to 3 seconds for the open.
		if (backendActive) {
			long timeoutTs = System.currentTimeMillis() + 3000;
			while (activeCameraDevice != null && timeoutTs >= System.currentTimeMillis()) {
				Thread.yield();
			}
			InputManager.cameraHandler().removeCallbacks(cameraOpenTask);
			InputManager.cameraHandler().post(cameraOpenTask);
			timeoutTs = System.currentTimeMillis() + 3000;
			while (cameraOpening && timeoutTs >= System.currentTimeMillis()) {
				Thread.yield();
			}
		}
	}

	/**
	 * Crossing or staying beyond the sensor maximum changes the overflow, and so the frame size,
	 * so the whole stream is rebuilt and this thread blocks. Zoom within the maximum only reposts
	 * the request: with a maximum of 4, going 2 to 3 restarts the session, while 3 to 6
	 * reconfigures.
	 */
	@Override
	public void setCameraZoomLevel(float level) {
		if (cameraZoomLevel == level) {
			return;
		}
		boolean needRestartForOverflowZoom = cameraZoomLevel > cameraMaxZoomLevel || level > cameraMaxZoomLevel;
		cameraZoomLevel = level;
		if (captureSession != null) {
			if (needRestartForOverflowZoom) {
				reconfigureStream(true);
			} else {
				updateZoomSettings();
				InputManager.cameraHandler().post(this::restartZoomSession);
			}
		}
		Log.i(LOGTAG, "Setting zoom factor to " + cameraZoomLevel + "x");
	}

	@Override
	public void reconfigureStream() {
		reconfigureStream(false);
	}

	/**
	 * Switches between stream and still frame mode by rebuilding the session at the other size.
	 * Like reconfigureStream, it blocks in wait() until the handler calls notifyAll, so it must
	 * run off the camera handler thread.
	 */
	private void switchFrameMode(boolean capture) {
		/* Products where still capture uses the stream keep a single frame mode */
		if (stillCaptureUsesStream) {
			return;
		}
		// Asking for the current mode returns at once, without resetting native code or waiting.
		if (stillCapture == capture) {
			return;
		}
		stillCapture = capture;

		/* Reset the native pipeline before stopping the capture session. */
		nativeCameraReset();

		try {
			synchronized (InputManager.cameraHandler()) {
				stopCameraRendering();
				InputManager.cameraHandler().removeCallbacks(initCameraRenderingTask);
				InputManager.cameraHandler().post(initCameraRenderingTask);
				InputManager.cameraHandler().wait();
				Log.i(LOGTAG, "switchFrameMode() finished");
			}
		} catch (InterruptedException e) {
			Log.w(LOGTAG, "switchFrameMode() interrupted");
		}
	}

}
