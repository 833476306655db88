/*
 * Adapts the Evvivo SDK to the InputBackend contract. init adds a callback to the shared surface
 * view, creates the SDK (which hands back its render extension through a callback), starts it with
 * the pending camera position, loads native plugins and attaches the camera listener. resume and
 * pause give the render extension to native code or clear it, and run the SDK and extension
 * lifecycle only when the paused flag changes. setActiveCamera stores a pending position and a
 * one-shot listener, which the camera listener completes on open or error. setActivity must come
 * before init, and init before resume.
 */
package com.dorvano.client.video.backend;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dorvano.client.application.AppFlavor;
import com.dorvano.client.video.InputManager;
import com.evvivo.NativeStartupConfiguration;
import com.evvivo.EvvivoSDK;
import com.evvivo.camera.CameraManager;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.EvvivoError;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.rendering.RenderExtension;

/**
 * Wraps the Evvivo SDK as a camera input backend. Camera index 0 is the back camera and 1 is the
 * front camera; -1 means no camera is open.
 */
public class EvvivoBackend extends InputBackend {
	private static final String TAG = EvvivoBackend.class.getName();

	/**
	 * True only when the static block loaded the native library; catching Throwable also covers
	 * UnsatisfiedLinkError.
	 */
	public static final boolean isAvailable;

	static {
		boolean ok;
		try {
			System.loadLibrary("acty_wtp");
			ok = true;
		} catch (Throwable ignore) {
			ok = false;
		}
		isAvailable = ok;
	}

	private EvvivoSDK evvivoSDK = null;

	private RenderExtension renderExtension = null;

	private final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "surfaceCreated()");

			if (renderExtension != null) {
				// The extension receives null for both GL arguments.
				renderExtension.onSurfaceCreated(null, null);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i(TAG, "surfaceChanged()");

			// Zero-sized surface changes are not forwarded.
			if (renderExtension != null && (width != 0 && height != 0)) {
				renderExtension.onSurfaceChanged(null, width, height);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "surfaceDestroyed()");
		}
	};

	/**
	 * Starts true so that the first resume calls onResume on both the SDK and the extension.
	 */
	private boolean paused = true;

	public EvvivoSDK getEvvivoSDK() {
		return evvivoSDK;
	}

	public EvvivoBackend(InputBackendListener listener) {
		super(listener);
		Log.i(TAG, "construct() "+ pendingCamera);
	}

	/* ---------- setActivity ---------- */

	@Override
	public Activity setActivity(Activity activity) {
		// The first assignment returns null, and re-setting the same activity returns it
		// unchanged; any other change throws after super.setActivity has already run.
		Activity oldActivity = super.setActivity(activity);
		if (oldActivity == activity) {
			return oldActivity;
		}

		if (oldActivity != null) {
			throw new RuntimeException("EvvivoBackend doesn't support activity change :-/");
		}

		return null;
	}

	/* ---------- CORE OPERATIONS ---------- */

	@Override
	public void init() {
		Log.i(TAG, "init()");

		InputManager.getSurfaceView().getHolder().addCallback(previewSurfaceCallback);

		evvivoSDK = new EvvivoSDK(_renderExtension -> renderExtension = _renderExtension);

		NativeStartupConfiguration config = new NativeStartupConfiguration();
		config.setLicenseKey(AppFlavor.get().getEvvivoLicenseKey());
		config.setCameraPosition(pendingCamera);
		// Camera2 is used only on Android P or newer and only with more than one back camera.
		config.setCamera2Enabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
				&& InputManager.getBackCameraCount() > 1);
		config.setCameraResolution(CameraSettings.CameraResolution.AUTO);
		config.setEnsureRunningCameraOnStartup(false);

		evvivoSDK.onCreate(activity.get().getApplicationContext(), activity.get(), config);

		evvivoSDK.getPluginManager().registerNativePlugins("acty_wtp", "acty", e -> {
			Log.e(TAG, "Evvivo plugin failed to load: " + e.getMessage());
			// A plugin load failure is rethrown, which aborts init.
			throw new RuntimeException("Evvivo plugin failed to load: " + e.getMessage());
		});

		// renderExtension is dereferenced here, so the SDK callback must have delivered it by this
		// point.
		renderExtension.useSeparatedRenderAndLogicUpdates();

		evvivoSDK.getCameraManager().setListener(cameraListener);
	}

	@Override
	public void resume() {
		Log.i(TAG, "resume()");

		nativeSetRenderExtension(renderExtension);

		if (paused) {
			evvivoSDK.onResume();
			renderExtension.onResume();
		}

		// Called on every resume, even when the SDK was already resumed.
		listener.startVideoSource();

		paused = false;
	}

	@Override
	public void pause() {
		Log.i(TAG, "pause()");

		nativeSetRenderExtension(null);

		if (!paused) {
			renderExtension.onPause();
			evvivoSDK.onPause();
		}

		listener.stopVideoSource();

		paused = true;
	}

	@Override
	public void destroy() {
		Log.i(TAG, "destroy()");
		InputManager.getSurfaceView().getHolder().removeCallback(previewSurfaceCallback);

		renderExtension = null;

		evvivoSDK.onDestroy();
		evvivoSDK = null;
	}

	@Override
	public void reconfigureStream() {
		// nothing to do here
	}

	/* ---------- CAMERA MANAGEMENT ---------- */

	private final CameraManagerListener cameraListener = new CameraManagerListener() {
		@Override
		public void onCameraOpen() {
			// FRONT maps to index 1; any other position maps to 0.
			activeCamera = pendingCamera == CameraSettings.CameraPosition.FRONT ? 1 : 0;

			Log.i(TAG, "onCameraOpen() " + activeCamera);

			listener.onCameraPositionChanged(activeCamera);

			if(cameraChangeListener == null) {
				return;
			}

			// The change listener is one-shot: it is completed with no error and then cleared.
			cameraChangeListener.onCameraChange(activeCamera, null);
			cameraChangeListener = null;
		}

		@Override
		public void onCameraReleased() {
			int localPendingCamera = pendingCamera == CameraSettings.CameraPosition.FRONT ? 1 : 0;
			// activeCamera is reset to -1 only when the pending camera differs from the active
			// one, as during a switch. For example, active 0 with pending FRONT gives 1 != 0, so
			// the index becomes -1.
			if(localPendingCamera != activeCamera) {
				Log.i(TAG, "onCameraReleased() " + activeCamera);
				activeCamera = -1;
			} else {
				Log.i(TAG, "onCameraReleased() ???");
			}
		}

		@Override
		public void onError(EvvivoError error) {
			Log.i(TAG, "onCameraError() " + pendingCamera);

			if(cameraChangeListener == null) {
				return;
			}

			// Reports the index that is still active, together with the error description.
			cameraChangeListener.onCameraChange(activeCamera, error.getDescription());
			cameraChangeListener = null;
		}
	};

	private int activeCamera = -1;
	private InputManager.CameraChangeListener cameraChangeListener = null;
	/**
	 * Field initializers run before the constructor body, so the constructor log shows this value.
	 */
	private CameraSettings.CameraPosition pendingCamera = InputManager.getActiveOrPendingCamera() == 1 ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK;

	@Override
	public int getCameraCount() {
		return 2;
	}

	@Override
	public int getActiveCamera() {
		return activeCamera;
	}

	@Override
	public void setActiveCamera(int cameraPosition, InputManager.CameraChangeListener cameraChangeListener) {
		String errorMessage = null;

		if (cameraPosition < 0 || cameraPosition >= getCameraCount()) {
			errorMessage = "Invalid camera requested";
		}

		// Requests for the same camera and invalid requests are answered immediately with the
		// current index.
		if (cameraPosition == activeCamera || errorMessage != null) {
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(activeCamera, errorMessage);
			}
			return;
		}

		// The video source is stopped, and native code is told the camera closed only if one was
		// open. The result arrives later through cameraListener.
		listener.stopVideoSource();

		if (activeCamera != -1) {
			nativeCameraClosed();
		}

		pendingCamera = (cameraPosition == 1 ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK);
		this.cameraChangeListener = cameraChangeListener;
		evvivoSDK.getCameraManager().setCameraPosition(pendingCamera);
	}

	@Override
	public boolean toggleTorch(boolean on) {
		// Returns success without doing anything when the flash is already in the requested state.
		if (isTorchActive() == on) {
			return true;
		}

		// Only the back camera (index 0) supports the flash here.
		if (activeCamera != 0) {
			Log.w(TAG, "toggleTorch() failed: invalid camera in use");
			return false;
		}

		try {
			CameraManager camera = evvivoSDK.getCameraManager();

			if(on) {
				camera.enableCameraFlashLight();
			} else {
				camera.disableCameraFlashLight();
			}

			// Succeeds only if the flash state read back matches the requested one.
			return !(on != camera.isCameraFlashLightEnabled());
        } catch (Throwable t) {
			Log.w(TAG, "toggleTorch() failed: " + t.toString());
        }

		return false;
	}

	@Override
	public boolean isTorchActive() {
		return evvivoSDK.getCameraManager().isCameraFlashLightEnabled();
	}

	public void setCameraZoomRatio(float ratio) {
		if (activeCamera == -1) {
			return;
		}

		CameraManager camera = evvivoSDK.getCameraManager();

		// Maps a 0..1 ratio linearly onto 1..max. For example, with max 8 and ratio 0.5: 1 + 0.5 *
		// 7 = 4.5.
		ratio = 1 + ratio * (camera.getMaxZoomLevel() - 1);

		Log.i(TAG, "Setting zoom factor to '" + ratio + "x'.");

		camera.setZoomLevel(ratio);
	}

	@Override
	public void setCameraZoomLevel(float zoomLevel) {
		if (activeCamera == -1) {
			return;
		}

		CameraManager camera = evvivoSDK.getCameraManager();

		Log.i(TAG, "Setting zoom factor to '" + zoomLevel + "x'.");

		// The level is passed through as an absolute value, without the ratio mapping.
		camera.setZoomLevel(zoomLevel);
	}

	/* ---------- NATIVE OPERATIONS ---------- */

	private native void nativeSetRenderExtension(RenderExtension renderExtension);
	private native void nativeCameraClosed();
	/**
	 * EvvivoTracker calls this with true after creating its tracker and with false in
	 * stopTracking.
	 */
	public native void nativeSetTrackingStatus(boolean active);
}
