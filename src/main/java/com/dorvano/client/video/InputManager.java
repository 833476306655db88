/*
 * Selects the camera input for an assistance session and hands the preview surface to a native
 * renderer, keeping all state in statics so that it outlives recreated activities. The activity
 * lifecycle calls (create, start, resume, pause, stop) move a three-level state through
 * allowStateTransition, building the renderer and three input backends on start and tearing them
 * down on stop. A camera is one int that packs a backend slot and a local index; setActiveCamera
 * and cycleActiveCamera split it to route each request to the right backend, and lastUsedBackend
 * tracks the backend in use. For AR tracking, switchBackend swaps the object in the Android slot,
 * and a looping MediaPlayer feeds an overlay texture through two methods that native code calls.
 */
package com.dorvano.client.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.video.backend.AndroidBackend;
import com.dorvano.client.video.backend.InputBackend;
import com.dorvano.client.video.backend.InputBackendListener;
import com.dorvano.client.video.backend.IristickBackend;
import com.dorvano.client.video.backend.UsbUvcBackend;
import com.dorvano.client.video.backend.EvvivoBackend;
import com.dorvano.client.video.tracker.TrackingBackend;
import com.dorvano.client.video.tracker.EvvivoTracker;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class InputManager {

	public static final int CAMERA_BACK = 0;
	public static final int CAMERA_FRONT = 1;
	/**
	 * Camera ids pack a backend slot and a local index as slot * BACKEND_MAX_CAMS + local, so 32
	 * is slot 2 with local index 0, and 17 is slot 1 with local index 1.
	 */
	public static final int CAMERA_IRISTICK = 32;
	public static final int CAMERA_INVALID = -1;

	// Bitflag flags to use with onActivityCreate()
	/** Force external cameras to rotation 0 */
	public final static int FORCE_EXTERNAL_CAMERA_ROTATION_0 = 1;

	// Number of camera ids reserved per backend
	public static final int BACKEND_MAX_CAMS = 16;

	/**
	 * Called by updateCachedCameraCount only when the summed count differs from the cached value.
	 */
	@FunctionalInterface
	public interface CameraCountListener {
		void onCameraCountChange(int cams);
	}

	/**
	 * Receives the resulting global camera id, or the unchanged previous id plus a reason string
	 * when a switch is refused.
	 */
	@FunctionalInterface
	public interface CameraChangeListener {
		void onCameraChange(int selectedCamera, String reason);
	}

	@FunctionalInterface
	public interface FrameCaptureListener {
		void onFrameCaptured(int dataLen, int type, ByteBuffer outData);
	}

	@FunctionalInterface
	public interface BarCodeScanListener {
		void onResult(String result);
	}

	/**
	 * Slot indices into deviceBackends and deviceBackendEnabled, and also the high part of a
	 * camera id.
	 */
	public static final int BackendAndroid = 0;
	public static final int BackendUsbUvc = 1;
	public static final int BackendIristick = 2;

	// These states denote the lifecycle of this android activity
	private static final int StateDead = 0;
	/**
	 * Reached after onActivityStart, while StateStarted is reached after onActivityResume; the
	 * numeric order lets checks use >= to mean "at least this far".
	 */
	private static final int StateInitialized = 1;
	private static final int StateStarted = 2;

	private static final String TAG = "com.dorvano.client.video.InputManager";

	static {
		// Must run before any native method of this class is called.
		System.loadLibrary("acty");
	}

	/**
	 * Held weakly so a finished activity can be collected; a null or cleared reference lets the
	 * next caller take over in allowStateTransition.
	 */
	private static WeakReference<AssistanceActivity> activity = null;
	private static int activityState = StateDead;
	private static int activityFlags = 0;
	/**
	 * Created once and kept across activity instances; onActivityResume adds the surface callback
	 * to it and onActivityStop removes it.
	 */
	private static SurfaceView surfaceView = null;
	/**
	 * Set from surfaceChanged, and stays -1 until the first surface size is reported.
	 */
	private static int displayWidth = -1;
	private static int displayHeight = -1;

	/**
	 * Passes the preview surface to the native renderer when it is created, withdraws it when it
	 * is destroyed, and records its size for getDAR.
	 */
	private static final SurfaceHolder.Callback previewSurfaceCallback =
			new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder surfaceHolder) {
					nativeSetSurface(surfaceHolder.getSurface());
				}

				@Override
				public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
						int width, int height) {
					displayWidth = width;
					displayHeight = height;
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
					nativeSetSurface(null);
				}
			};

	/**
	 * Global id of the selected or requested camera; kept while the activity is gone, so
	 * onActivityResume can select it again.
	 */
	private static int lastUsedCamera = CAMERA_FRONT;
	private static int streamPixelCount = 1280 * 720;
	private static int streamFPS = 15;

	/**
	 * A value of -1 means not read yet; updateCameraCounts fills these from the system camera
	 * service.
	 */
	private static int internalCameraCount = -1;
	private static int externalCameraCount = -1;
	private static int backCameraCount = -1;

	/**
	 * Last total reported to cameraCountCallback; -1 makes the next getCameraCount recount.
	 */
	private static int cachedCameraCount = -1;

	/**
	 * Backend that last received setActiveCamera; the torch, zoom and barcode calls go to it and
	 * do nothing while it is null.
	 */
	private static InputBackend lastUsedBackend = null;
	/**
	 * Null before onActivityStart, and null again after onActivityStop for the enabled slots.
	 */
	private static final InputBackend deviceBackends[] = new InputBackend[3];
	/**
	 * A disabled slot still holds a constructed backend, but it is not initialized or resumed, and
	 * setActiveCamera refuses it.
	 */
	private static final boolean deviceBackendEnabled[] = new boolean[] {true, true, true};

	private static CameraCountListener cameraCountCallback;
	private static CameraChangeListener cameraChangeCallback;

	static {
		// With fewer than two cameras, default to the back camera
		if (getCameraCount() < 2) {
			// Runs at class load after the fields above have their initial values; if this block
			// moved above the declarations of lastUsedCamera or cachedCameraCount, their
			// initializers would overwrite what it sets. At this point every backend slot is null,
			// so the count comes from the system camera list.
			lastUsedCamera = CAMERA_BACK;
		}
	}

	private InputManager() {}

	/**
	 * With the same caller, any change of state is allowed. With a new caller, or after the old
	 * one was collected, only a move upward is allowed, and the new caller is adopted. Example:
	 * while activity A holds Initialized, a request from B for StateDead is refused, but a request
	 * from B for StateStarted succeeds and B becomes the owner; A's later calls then pass only if
	 * they ask for a higher state.
	 */
	private static boolean allowStateTransition(int newState, @NonNull AssistanceActivity caller) {
		boolean valid = (activity != null && activity.get() == caller);

		if (valid) {
			return newState != activityState;
		}

		// first creation must have highest state id, e.g. Initialized.
		if (newState <= activityState)
			return false;

		activity = new WeakReference<>(caller);

		// Taking over a state of Initialized or higher keeps the running backends and points them
		// at the new activity instead of rebuilding them.
		if (activityState >= StateInitialized) {
			// re-assign caller as activity for all deviceBackends
			for (InputBackend b : deviceBackends)
				b.setActivity(caller);

			// source view is still alive, do not touch
		}

		return true;
	}

	/**
	 * Only prepares shared objects and flags and leaves the lifecycle state unchanged, so it is
	 * not checked against the caller.
	 */
	public static void onActivityCreate(AssistanceActivity caller, int flags) {
		if (surfaceView == null) {
			// There can be only one, the one that does not release
			// the camera when rotating the app
			surfaceView = new SurfaceView(caller);
		}

		// Read back by the backends through backendListener.activityFlag().
		activityFlags = flags;

		// Chances are that we have built-in (external) support for USB UVC WebCams!
		final boolean ext_camera = caller.getPackageManager().
				hasSystemFeature(PackageManager.FEATURE_CAMERA_EXTERNAL);

		// Decided again on every create: the UVC slot is disabled when the system feature is
		// present and enabled when it is absent.
		deviceBackendEnabled[BackendUsbUvc] = !ext_camera;

		Log.i(TAG, "USB camera support via " + (ext_camera ? "camera2 API" : "libuvc API"));
	}

	/**
	 * Moves from Dead to Initialized: creates and starts the native renderer, then builds all
	 * three backends and initializes only the enabled ones. The state is raised only after every
	 * slot is filled.
	 */
	public static void onActivityStart(AssistanceActivity caller) {
		if (!allowStateTransition(StateInitialized, caller))
			return;

		nativeCreateRenderer();
		nativeStartRenderer();

		// The single shared listener is given to every backend, so all of them report into the
		// callbacks of backendListener.
		final InputBackendListener listener = backendListener;

		// Constructed even when disabled, so that enableBackend can later initialize it in place.
		deviceBackends[BackendAndroid] = new AndroidBackend(listener);
		if (deviceBackendEnabled[BackendAndroid]) {
			deviceBackends[BackendAndroid].setActivity(caller);
			deviceBackends[BackendAndroid].init();
		}

		deviceBackends[BackendUsbUvc] = new UsbUvcBackend(listener);
		if (deviceBackendEnabled[BackendUsbUvc]) {
			deviceBackends[BackendUsbUvc].setActivity(caller);
			deviceBackends[BackendUsbUvc].init();
		}

		deviceBackends[BackendIristick] = new IristickBackend(listener);
		if (deviceBackendEnabled[BackendIristick]) {
			deviceBackends[BackendIristick].setActivity(caller);
			deviceBackends[BackendIristick].init();
		}

		activityState = StateInitialized;
		Log.i(TAG, "state: initialized");
	}

	/**
	 * Moves from Initialized to Started: resumes the backend that owns lastUsedCamera (id 33
	 * resumes slot 2), selects that camera again with the default change listener, and only then
	 * attaches the surface callback.
	 */
	public static void onActivityResume(AssistanceActivity caller) {
		if (!allowStateTransition(StateStarted, caller))
			return;

		nativeStartRenderer();

		// Needed because setActiveCamera resumes a backend only when switching away from a
		// different lastUsedBackend, and after onActivityStop that reference is null.
		deviceBackends[lastUsedCamera / BACKEND_MAX_CAMS].resume();

		resumeTrackingOverlay();

		// re-init camera stream
		setActiveCamera(lastUsedCamera, null);

		// Add callback to source view now that every native function should be present
		int vflags = surfaceView.getVisibility();
		// Hiding the view before the callback is added and restoring its visibility afterwards
		// lets a visible view create its surface again, so surfaceCreated reaches the new
		// callback.
		surfaceView.setVisibility(View.GONE);
		surfaceView.getHolder().addCallback(previewSurfaceCallback);
		surfaceView.setVisibility(vflags);

		activityState = StateStarted;

		// assume something changed
		updateCachedCameraCount();

		Log.i(TAG, "state: started");
	}

	/**
	 * Reverses onActivityResume: drops to Initialized first, then pauses the overlay, the current
	 * backend and the renderer, keeping backends and renderer alive for a later resume.
	 */
	public static void onActivityPause(AssistanceActivity caller) {
		if (!allowStateTransition(StateInitialized, caller))
			return;

		activityState = StateInitialized;
		Log.i(TAG, "state: initialized");

		pauseTrackingOverlay();

		// sync the video pipeline
		deviceBackends[lastUsedCamera / BACKEND_MAX_CAMS].pause();

		// teardown OpenGL ES if device keeps it alive
		nativeStopRenderer();
	}

	/**
	 * Final teardown to Dead. The state is lowered before AR tracking stops, so the switchBackend
	 * call inside stopARTracking returns at once, and the tracking backend is destroyed by the
	 * loop below instead of being replaced.
	 */
	public static void onActivityStop(AssistanceActivity caller) {
		if (!allowStateTransition(StateDead, caller))
			return;

		activityState = StateDead;
		Log.i(TAG, "state: dead");

		if (activeARTracker != null)
			stopARTracking(activeARTracker);

		destroyTrackingOverlay();

		// tell our native renderer to unregister Surface Handle and check pending exceptions
		nativeSetSurface(null);

		// unregister surface view for preview
		surfaceView.getHolder().removeCallback(previewSurfaceCallback);

		// "close connection to" input deviceBackends
		for (int i = 0; i < deviceBackends.length; i++) {
			// Only enabled slots are destroyed and cleared; a disabled slot keeps its
			// uninitialized object until the next onActivityStart replaces it.
			if (deviceBackends[i] != null && deviceBackendEnabled[i]) {
				deviceBackends[i].destroy();
				deviceBackends[i] = null;
			}
		}

		// Cleared so that the next setActiveCamera does not pause a destroyed backend.
		lastUsedBackend = null;

		nativeDestroyRenderer();
	}

	@Nullable
	public static SurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * Display aspect ratio from the last surfaceChanged size; 1920x1080 gives about 1.78.
	 */
	public static float getDAR() {
		return (float) (displayWidth) / (float) (displayHeight);
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	/**
	 * The new settings are stored for the getters below, and only the active backend is told to
	 * apply them again.
	 */
	public static void reconfigureStream(int count, int fps) {
		streamPixelCount = count;
		streamFPS = fps;

		// Let the active backend apply the new stream settings
		if (lastUsedBackend != null) {
			lastUsedBackend.reconfigureStream();
		}
	}

	public static int getStreamPixelCount() {
		return streamPixelCount;
	}

	public static int getStreamFPS() {
		return streamFPS;
	}

	static native void setFPS(int fps);

	public static native int getFrameWidth();
	public static native int getFrameHeight();

	/**
	 * Frame aspect ratio from the native frame size; 1280x720 gives about 1.78.
	 */
	public static float getSAR() {
		return (float) (getFrameWidth()) / (float) (getFrameHeight());
	}

	public static native float[] getFrameProjectionMatrix();
	public static native float[] getDisplayProjectionMatrix();

	public static native float[] getFrameMVPMatrix();
	public static native float[] getDisplayMVPMatrix();

	public static native int getCameraOrientation();

	public static native boolean isStreamConfigured();

	public static void setCameraExposure(float lerp) {}

	public static native void setCameraFreezeFrame(boolean enable);

	/**
	 * Queues a buffer owned by the caller as a regular frame target, not a snapshot.
	 */
	public static void addFrameBuffer(int width, int height, @NonNull ByteBuffer frameBuffer, @Nullable FrameCaptureListener listener) {
		addFrameBuffer(width, height, frameBuffer, listener, false);
	}

	/**
	 * Allocates a direct buffer for one frame at the current native size and queues it marked as a
	 * snapshot; for 1280x720 that is 1280*720*3/2 = 1,382,400 bytes.
	 */
	public static void setOneShotFrameCallback(@NonNull FrameCaptureListener listener) {
		// create buffer and send callback request

		final int w = getFrameWidth();
		final int h = getFrameHeight();

		// room for a YUV 4:2:0 frame
		ByteBuffer frameBuffer = ByteBuffer.allocateDirect(w * h * 3/2);

		addFrameBuffer(w, h, frameBuffer, listener, true);
	}

	private static native void addFrameBuffer(int width, int height, @NonNull ByteBuffer frameBuffer, @Nullable FrameCaptureListener listener, boolean isSnapshot);
	private static native void captureJPEGFrame(int w, int h, int quality, @NonNull FrameCaptureListener listener);

	private static native void nativeCreateRenderer();

	private static native void nativeDestroyRenderer();

	private static native void nativeStartRenderer();

	private static native void nativeStopRenderer();

	private static native void nativeSetSurface(Surface surface);

	/**
	 * Returns -1 before onActivityStart. Otherwise it asks each slot in order and returns the
	 * first valid local index plus that slot's offset; slot 1 answering 0 yields 16.
	 */
	public static int getActiveCamera() {
		if (activityState < StateInitialized)
			return CAMERA_INVALID;

		int cam_idx = CAMERA_INVALID;
		int bidx = 0;
		for (InputBackend b : deviceBackends) {
			cam_idx = b.getActiveCamera();
			if (cam_idx != CAMERA_INVALID) {
				return cam_idx + bidx;
			}
			bidx += BACKEND_MAX_CAMS;
		}
		return CAMERA_INVALID;
	}

	/**
	 * Unlike getActiveCamera it does not ask the backends, so it also returns a camera that was
	 * requested before start or whose switch is still pending.
	 */
	public static int getActiveOrPendingCamera() {
		return lastUsedCamera;
	}

	/**
	 * Rebuilds the counts from the system camera service. From Android P on, each id counts its
	 * physical cameras, with at least one per id because that set can be empty. Example: one front
	 * id plus one back id with three physical cameras gives frontCameraCount 1, backCameraCount 3
	 * and internalCameraCount 2. A failure is logged and keeps whatever values were set before it.
	 */
	private static void updateCameraCounts() {
		try {
			CameraManager camManager = (CameraManager)AppDelegate.
					getSharedInstance().getSystemService(Context.CAMERA_SERVICE);
			externalCameraCount = 0;
			backCameraCount = 0;
			int frontCameraCount = 0;
			for (String id : camManager.getCameraIdList()) {
				CameraCharacteristics c = camManager.getCameraCharacteristics(id);
				int vcamCount = 1;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					vcamCount = c.getPhysicalCameraIds().size();
				}
				switch (c.get(CameraCharacteristics.LENS_FACING)) {
				case CameraCharacteristics.LENS_FACING_FRONT:
					frontCameraCount += Math.max(1, vcamCount);
					break;
				case CameraCharacteristics.LENS_FACING_BACK:
					backCameraCount += Math.max(1, vcamCount);
					break;
				case CameraCharacteristics.LENS_FACING_EXTERNAL:
					// External cameras count once per id, with no physical breakdown.
					externalCameraCount++;
					break;
				}
			}
			// Front and back each count as one internal camera, however many lenses they have.
			internalCameraCount = (frontCameraCount > 0 ? 1 : 0) + (backCameraCount > 0 ? 1 : 0);
		} catch (Throwable t) {
			Log.e(TAG, "Failed retrieving camera list", t);
		}
	}

	public static void setCameraCountListener(CameraCountListener listener) {
		cameraCountCallback = listener;
	}

	public static void setCameraChangeListener(CameraChangeListener listener) {
		cameraChangeCallback = listener;
	}

	public static int getBackCameraCount() {
		if (backCameraCount < 0)
			updateCameraCounts();
		return backCameraCount;
	}

	/**
	 * Before the Android slot exists, the total is the internal plus external system counts; after
	 * that it is the sum over the backends, with empty slots counting zero. The listener fires
	 * only on a change, so going from 2 to 3 reports 3 once.
	 */
	private static void updateCachedCameraCount() {
		int sum = 0;

		if (deviceBackends[BackendAndroid] == null) {
			if (internalCameraCount < 0)
				updateCameraCounts();

			sum = internalCameraCount + externalCameraCount;
		} else {
			for (InputBackend b : deviceBackends) {
				sum += b == null ? 0 : b.getCameraCount();
			}
		}

		if (cachedCameraCount != sum) {
			cachedCameraCount = sum;

			if (cameraCountCallback != null)
				cameraCountCallback.onCameraCountChange(sum);
		}
	}

	/**
	 * Computed on demand; the first call comes from the static block at class load, before any
	 * backend exists.
	 */
	public static int getCameraCount() {
		if (cachedCameraCount < 0)
			updateCachedCameraCount();

		return cachedCameraCount;
	}

	/**
	 * Splits the id into slot and local index; 17 asks whether slot 1 has more than one camera. A
	 * slot that is out of range or not built yet falls back to comparing the id against the total
	 * count.
	 */
	public static boolean cameraExists(int cam) {
		if (cam < 0)
			return false;

		int bidx = cam / BACKEND_MAX_CAMS;
		if (bidx >= deviceBackends.length || deviceBackends[bidx] == null) {
			// Not initialized, assume camera existance based on preliminary check
			return cam < getCameraCount();
		}

		return deviceBackends[bidx].getCameraCount() > cam % BACKEND_MAX_CAMS;
	}

	/**
	 * A null callback falls back to the listener from setCameraChangeListener. Before
	 * onActivityStart the id is only remembered, and onActivityResume applies it.
	 */
	public static void setActiveCamera(int cam, @Nullable CameraChangeListener cb) {
		if (cb == null)
			cb = cameraChangeCallback;

		if (activityState >= StateInitialized) {
			setActiveCamera(cam / BACKEND_MAX_CAMS, cam % BACKEND_MAX_CAMS, cb);
		} else {
			// Activity is starting, use this cam later
			lastUsedCamera = cam;
		}
	}

	/**
	 * A disabled slot refuses the switch and reports the unchanged lastUsedCamera.
	 */
	private static void setActiveCamera(int bidx, int cam, @Nullable CameraChangeListener cb) {
		if (!deviceBackendEnabled[bidx]) {
			if (cb != null)
				cb.onCameraChange(lastUsedCamera, "Backend is disabled");
			return;
		}

		final InputBackend nextBackend = deviceBackends[bidx];

		// Backends are paused and resumed only when the backend changes; the first selection after
		// start relies on onActivityResume having resumed the slot already.
		if (lastUsedBackend != null && lastUsedBackend != nextBackend) {
			// pause previous backend before resuming the new one
			lastUsedBackend.pause();
			nextBackend.resume();
		}

		lastUsedBackend = nextBackend;
		// NOTE: update this value BEFORE calling InputBackend::setActiveCamera()
		// to allow callbacks for device switches!
		lastUsedCamera = bidx * BACKEND_MAX_CAMS + cam;

		CameraChangeListener deviceListener = null;
		if (cb != null) {
			// Wraps the caller's listener so the backend's local index becomes a global id again
			// (local 1 from slot 2 becomes 33), and lastUsedCamera follows what the backend
			// actually chose; -1 passes through unchanged.
			deviceListener = (int c, String r) -> {
				if (c != CAMERA_INVALID)
					c += bidx * BACKEND_MAX_CAMS;

				lastUsedCamera = c;

				cb.onCameraChange(c, r);
			};
		}

		lastUsedBackend.setActiveCamera(cam, deviceListener);
	}

	/**
	 * Tries the next local index of the current slot, so from 16 it tries 17; before
	 * onActivityStart the listener is told "activity is gone" with the current id.
	 */
	public static void cycleActiveCamera(@Nullable CameraChangeListener cb) {
		if (cb == null)
			cb = cameraChangeCallback;

		if (activityState >= StateInitialized)
			cycleActiveCamera(lastUsedCamera / BACKEND_MAX_CAMS, lastUsedCamera % BACKEND_MAX_CAMS + 1, cb);
		else if (cb != null)
			cb.onCameraChange(lastUsedCamera, "activity is gone");
	}

	/**
	 * Starting at (bidx, cam), it skips disabled slots and indices past a slot's camera count,
	 * moving to index 0 of the next slot and wrapping after the last. Example: from camera 1 on
	 * slot 0, which has two cameras, index 2 fails and slot 1 is tried; if slots 1 and 2 are both
	 * unusable, slot 0 index 0 is chosen on the third move. After more than three moves it reports
	 * "No camera available" and leaves the selection unchanged.
	 */
	private static void cycleActiveCamera(int bidx, int cam, @Nullable CameraChangeListener cb) {
		int tries = 0;
		while (!deviceBackendEnabled[bidx] || cam >= deviceBackends[bidx].getCameraCount()) {
			if (++tries > deviceBackends.length) {
				if (cb != null)
					cb.onCameraChange(lastUsedCamera, "No camera available");
				return;
			}
			cam = 0;
			bidx++;
			bidx %= deviceBackends.length;
		}

		setActiveCamera(bidx, cam, cb);
	}

	public static boolean toggleTorch(boolean pLight) {
		return lastUsedBackend != null && lastUsedBackend.toggleTorch(pLight);
	}

	/**
	 * Flips the torch from the active backend's current state; returns false when no backend is
	 * active.
	 */
	public static boolean toggleTorch() {
		return toggleTorch(!isTorchActive());
	}

	public static boolean isTorchActive() {
		return lastUsedBackend != null && lastUsedBackend.isTorchActive();
	}

	public static void setCameraZoomLevel(float pZoomPosition) {
		if (lastUsedBackend != null)
			lastUsedBackend.setCameraZoomLevel(pZoomPosition);
	}

	public static boolean isBarcodeScannerSupported() {
		return lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported();
	}

	public static void barcodeScannerStart(@NonNull BarCodeScanListener listener) {
		if (lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported()) {
			lastUsedBackend.barcodeScannerStart(listener);
		}
	}

	public static void barcodeScannerStop() {
		if (lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported()) {
			lastUsedBackend.barcodeScannerStop();
		}
	}

	/**
	 * Ignored before onActivityStart, and the callback is not called in that case.
	 */
	public static void captureJPEGImage(
			int width,
			int height,
			int quality,
			@NonNull FrameCaptureListener cb) {

		if (activityState >= StateInitialized)
			captureJPEGFrame(width, height, quality, cb);
	}


	/**
	 * Replaces only the object in the Android slot and keeps the activity state; does nothing
	 * before onActivityStart. The surface is withdrawn and the renderer stopped before the old
	 * backend is destroyed. The new backend is initialized before the renderer restarts, and it is
	 * resumed only when the activity is Started.
	 */
	private static void switchBackend(@NonNull Runnable procedure) {
		if (activityState < StateInitialized)
			return;

		final int vflags = surfaceView.getVisibility();

		// Stays hidden for the whole swap; the finally block restores the earlier visibility even
		// if the replacement throws.
		surfaceView.setVisibility(View.GONE);

		// tell our native renderer to unregister Surface Handle and check pending exceptions
		nativeSetSurface(null);

		// backup current camera before destroying the current backend
		int bestCam = getActiveCamera();
		// Falls back to the requested id when no backend reports an active camera, so a pending
		// selection survives the swap.
		if (bestCam == CAMERA_INVALID)
			bestCam = lastUsedCamera;


		if (activityState >= StateStarted)
			deviceBackends[BackendAndroid].pause();

		// sync OpenGL thread
		nativeStopRenderer();

		// destroy current backend (native resources and Java)
		final InputBackend b = deviceBackends[BackendAndroid];
		b.destroy();

		try {
			// Checked before the procedure overwrites the slot, because afterwards the slot no
			// longer holds b.
			final boolean backendWasInUse = lastUsedBackend == b;

			procedure.run(); // replace backend
			{
				// Keeps lastUsedBackend from pointing at the destroyed object when that object was
				// the active backend.
				if (backendWasInUse)
					lastUsedBackend = deviceBackends[BackendAndroid];

				// a fresh backend needs a fresh activity
				deviceBackends[BackendAndroid].setActivity(activity.get());
				deviceBackends[BackendAndroid].init();

				// tell the render thread to continue and check for exceptions
				nativeStartRenderer();

				if (activityState >= StateStarted)
					deviceBackends[BackendAndroid].resume();

				// update camera from cache
				if (bestCam / BACKEND_MAX_CAMS == BackendAndroid)
					deviceBackends[BackendAndroid].setActiveCamera(bestCam % BACKEND_MAX_CAMS, null);
			}
		} finally {
			surfaceView.setVisibility(vflags);
		}
	}

	/**
	 * Enabling initializes the backend when the state is Initialized or higher and resumes it when
	 * Started; disabling pauses it when Started and destroys it when Initialized or higher. A call
	 * with the current value returns at once, and the slot keeps its object either way.
	 */
	@SuppressWarnings("SameParameterValue")
	public static void enableBackend(int b, boolean active) {
		if (deviceBackendEnabled[b] == active)
			return;

		deviceBackendEnabled[b] = active;

		if (active) {
			Log.e(TAG, "Enabling input backend " + b);

			if (activityState >= StateInitialized) {
				deviceBackends[b].setActivity(activity.get());
				deviceBackends[b].init();
			}

			if (activityState >= StateStarted) {
				deviceBackends[b].resume();
			}
		} else {
			Log.e(TAG, "Disabling input backend " + b);

			if (activityState >= StateStarted)
				deviceBackends[b].pause();

			if (activityState >= StateInitialized)
				deviceBackends[b].destroy();
		}
	}

	/**
	 * Shared by all backends: forwards video-source stop and start to the shared peer connection
	 * client when one exists, answers flag queries from activityFlags, and selects or recounts
	 * cameras when devices change.
	 */
	private static final InputBackendListener backendListener = new InputBackendListener() {
		@Override
		public void stopVideoSource() {
			final PeerConnectionClient client = PeerConnectionClient.getSharedInstance();
			if (client != null)
				client.stopVideoSource();
		}

		@Override
		public void startVideoSource() {
			final PeerConnectionClient client = PeerConnectionClient.getSharedInstance();

			if (client == null)
				return;

			// After the source restarts, the client is also told that the orientation changed.
			client.startVideoSource();

			// assume rotation has changed. This event does apply only to the active client,
			// so assume that client
			client.onInterfaceOrientationChanged();
		}

		@Override
		public boolean activityFlag(int flag) {
			// With activityFlags set to 1, activityFlag(FORCE_EXTERNAL_CAMERA_ROTATION_0) is true
			// and activityFlag(2) is false.
			return (flag & activityFlags) != 0;
		}

		@Override
		public void onCameraPositionChanged(int posFacing) {
			final PeerConnectionClient client = PeerConnectionClient.getSharedInstance();

			if (client == null)
				return;

			@Nullable final VideoCapturerNative videoSrc = client.getVideoCapturer();

			if (videoSrc != null) {
				// A front-facing camera reports an orientation of 90 to the capturer, and any
				// other camera reports 0, before the source restarts.
				videoSrc.onCameraOrientationChanged(posFacing == CAMERA_FRONT ? 90 : 0);
			}

			startVideoSource();
		}

		@Override
		public void onActiveDeviceRemoved() {
			// Starts the search at the current local index rather than the next one, wrapping to
			// other slots when that index is no longer within the slot's count; no change callback
			// is passed on this path.
			if (activityState >= StateInitialized)
				cycleActiveCamera(lastUsedCamera / BACKEND_MAX_CAMS, lastUsedCamera % BACKEND_MAX_CAMS, null);
		}

		@Override
		public void onCameraCountChanged() {
			// Recounts from the backends and notifies the count listener only on a change.
			updateCachedCameraCount();
		}

		@Override
		public void onCameraOrientationChanged(int orientation) {

		}
	};

	// Below is the Media Player implementation to initialize AR overlays

	private static MediaPlayer mediaPlayer = null;
	private static SurfaceTexture mediaTexture = null;

	private static TrackingBackend activeARTracker = null;

	public static boolean isARTrackingSupported() {
		return EvvivoBackend.isAvailable;
	}

	/**
	 *
	 * @param trackerCallback
	 * @return TrackingBackend in case evvivo was started, null if the activity is not initialized
	 *         or the android backend was restored as fallback.
	 */
	@Nullable
	public static TrackingBackend startARTracking(@NonNull ARListener trackerCallback) {
		// Returns null before onActivityStart; on success the tracker is stored in activeARTracker
		// so that onActivityStop can stop it.
		if (activityState < StateInitialized)
			return null;

		try {
			// If the Evvivo backend cannot be installed, the plain Android backend is restored
			// and null is returned.
			switchBackend(() -> deviceBackends[BackendAndroid] = new EvvivoBackend(backendListener));
		} catch (Throwable t) {
			Log.w(TAG, "startARTracking() failed", t);
			switchBackend(() -> deviceBackends[BackendAndroid] = new AndroidBackend(backendListener));
			return null;
		}

		// The cast relies on the successful swap above having put the tracking backend in the
		// Android slot.
		activeARTracker = new EvvivoTracker(trackerCallback, (EvvivoBackend) deviceBackends[BackendAndroid]);
		activeARTracker.startTracking();

		return activeARTracker;
	}

	/**
	 * Stops the tracker and swaps the plain Android backend back in; once onActivityStop has
	 * lowered the state, the swap is skipped.
	 */
	public static void stopARTracking(@NonNull TrackingBackend service) {
		service.stopTracking();
		activeARTracker = null;

		// switch back to the plain android backend
		switchBackend(() -> deviceBackends[BackendAndroid] = new AndroidBackend(backendListener));
	}

	/**
	 * Called by native code once the overlay texture exists
	 * @param texture OpenGL texture name
	 */
	private static void onMediaTextureReady(int texture) {
		// Wraps the native GL texture so the player decodes into it; playback starts only once
		// this target surface exists.
		mediaTexture = new SurfaceTexture(texture);
		mediaPlayer.setSurface(new Surface(mediaTexture));
		mediaPlayer.start();
		Log.e(TAG, "Created media surface");
	}

	/**
	 * Called by native code for each rendered overlay frame
	 * @return new matrix
	 */
	private static float[] onMediaRenderFrame() {
		// Null until onMediaTextureReady has run, and again after pauseTrackingOverlay releases
		// the texture.
		if (mediaTexture == null)
			return null;

		// Latches the newest video frame into the texture and returns its 4x4 texture transform as
		// 16 floats.
		mediaTexture.updateTexImage();
		float[] tfm = new float[16];
		mediaTexture.getTransformMatrix(tfm);
		return tfm;
	}

	/**
	 * Creates the looping player on the activity's UI thread, then asks native code for an overlay
	 * texture sized to its video.
	 */
	public static void createTrackingOverlay() {
		activity.get().runOnUiThread(() -> {
			mediaPlayer = MediaPlayer.create(activity.get().getApplicationContext(), R.raw.init_ar);
			mediaPlayer.setLooping(true);
			Log.e(TAG, "EGL create mediaplayer");
			resumeTrackingOverlay();
		});
	}

	/**
	 * Stops and frees the player on the UI thread, then releases the texture; with the player
	 * gone, a later resumeTrackingOverlay does nothing.
	 */
	public static void destroyTrackingOverlay() {
		activity.get().runOnUiThread(() -> {
			Log.e(TAG, "EGL destroy mediaplayer");
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			pauseTrackingOverlay();
		});
	}

	/**
	 * The native side releases its overlay texture before the SurfaceTexture that wraps it is
	 * released; the player is only paused, so a resume can request a new texture.
	 */
	private static void pauseTrackingOverlay() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}

		if (mediaTexture != null) {
			nativeOverlayTextureRelease();

			mediaTexture.release();
			mediaTexture = null;
		}
	}

	/**
	 * Without a player nothing is requested, so onActivityResume can call this before any overlay
	 * exists.
	 */
	private static void resumeTrackingOverlay() {
		if (mediaPlayer != null) {
			nativeOverlayTextureInit(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), -1, -171);
		}
	}

	private static native void nativeOverlayTextureInit(int texDataWidth, int texDataHeight, int offsetX, int offsetY);
	private static native void nativeOverlayTextureRelease();

}
