/*
 * Drives a headset camera through the vendor SDK and feeds its frames to native code through an
 * OES texture. setActivity builds the SDK device and camera managers, resume reopens the last
 * camera, and cameraOpen starts an asynchronous open whose captureState callbacks post tasks to
 * InputManager.cameraHandler(). There runCameraOpenedTask picks the frame size and rate, and
 * runCameraInit applies them and starts capture into a SurfaceTexture that getStreamFrame latches.
 * activeCameraDevice is shared between caller threads and the handler and is guarded by this
 * object's monitor; cameraClose waits for the handler tasks to clear it. A camera2 manager is used
 * only to find a flash camera for the torch.
 */
package com.dorvano.video.backend;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputBackend;
import com.dorvano.video.InputManager;
import com.epson.moverio.hardware.camera.CameraDevice;
import com.epson.moverio.hardware.camera.CameraManager;
import com.epson.moverio.hardware.camera.CameraProperty;
import com.epson.moverio.hardware.camera.CaptureStateCallback2;
import com.epson.moverio.system.DeviceManager;
import com.epson.moverio.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import tracking.ARBackendFactory;

public class MoverioBackend
extends InputBackend
{
	private static final String LOGTAG = "MoverioBackend";
	
	/**
	 * Static and shared by all instances: created by init and cleared by destroy, so
	 * onRequestPermissionsResult needs init to have run first.
	 */
	private static PermissionHelper permissionHelper;
	
	protected DeviceManager deviceManager = null;
	private CameraManager cameraManager = null;
	/**
	 * Non-null from the moment cameraOpen starts an open until a close path or the closed task
	 * clears it.
	 */
	protected CameraDevice activeCameraDevice = null;
	
	/**
	 * True between resume and pause or destroy; cameraOpen and runCameraOpenedTask check it so
	 * that a paused backend never starts capture.
	 */
	private boolean backendActive = false;
	
	private Surface frameSurface = null;
	private SurfaceTexture cameraTexture = null;
	
	private int requestedPixelCount = 0;
	private int requestedFPS = 0;
	/**
	 * Chosen in updateCameraCharacteristics; used by runCameraInit for the capture settings and by
	 * createSurface for the texture size.
	 */
	protected int frameWidth = 0;
	protected int frameHeight = 0;
	protected int frameRate = 0;
	private boolean focusAuto = true;
	
	private String torchCameraId;
	private android.hardware.camera2.CameraManager cam2Manager = null;
	private boolean torchActive = false;
	
	private float cameraZoomLevel = 1.f;
	private final float cameraZoomExp = 0.69f;
	/**
	 * Equal to 5^0.69, about 3.04; it is squared in updateCameraCharacteristics to scale the pixel
	 * budget.
	 */
	private final float cameraZoomScale = (float)Math.pow(5.0, cameraZoomExp);
	
	/**
	 * Any camera2 availability change triggers a new scan for a camera that has a flash.
	 */
	private final android.hardware.camera2.CameraManager.AvailabilityCallback
	cameraAvailabilityCallback = new android.hardware.camera2.CameraManager.AvailabilityCallback()
	{
		@Override
		public void onCameraAvailable(String s)
		{
			Log.i(LOGTAG, "onCameraAvailable() camera " + s + " - updateCameraList()");
			updateCameraList();
		}
		
		@Override
		public void onCameraUnavailable(String s)
		{
			Log.i(LOGTAG, "onCameraUnavailable() camera " + s + " - updateCameraList()");
			updateCameraList();
		}
	};
	
	public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		permissionHelper.onRequestPermissionsResult(
			requestCode, permissions, grantResults);
	}
	
	/**
	 * A result of 0 is logged as GRANTED and anything else as DENIED; setActivity hands one of
	 * these two loggers to each SDK manager.
	 */
	private static void logPermissionGrant(final int permissionType, final String permissionName)
	{
		Log.w(LOGTAG, "onPermissionGrantResult() " + permissionName + " is " + (permissionType == 0? "GRANTED":"DENIED"));
	}
	
	private static void logPermissionDenied(final int permissionType, final String permissionName)
	{
		Log.w(LOGTAG, "onPermissionGrantResult() " + permissionName + " is " + (permissionType == 0? "GRANTED":"DENIED"));
	}
	
	@Override
	public boolean isTorchActive()
	{
		return torchActive;
	}
	
	@Override
	public void init()
	{
		permissionHelper = new PermissionHelper(activity.get());
		
		cam2Manager = (android.hardware.camera2.CameraManager)activity.get().getSystemService(android.content.Context.CAMERA_SERVICE);
		// With a null handler, camera2 delivers the availability callbacks on the looper of the
		// thread that calls init.
		cam2Manager.registerAvailabilityCallback(cameraAvailabilityCallback, null);
	}
	
	@Override
	public void destroy()
	{
		// Clearing the flag first means that an opened task still queued on the handler closes the
		// camera instead of starting capture.
		backendActive = false;
		
		// The camera is closed through the manager before the manager is released.
		cameraClose();
		
		if(cameraManager != null)
		{
			cameraManager.release();
			cameraManager = null;
		}
		
		permissionHelper = null;
	}
	
	@Override
	public int getCameraCount()
	{
		// One camera is reported only when the headset is attached and the SDK camera is
		// supported; both managers come from setActivity.
		if(!deviceManager.isHeadsetAttached())
		{
			return 0;
		}
		
		if(!cameraManager.isCameraManagerSupported())
		{
			return 0;
		}
		
		return 1;
	}
	
	@Override
	public int getActiveCamera()
	{
		return activeCamera;
	}
	
	/**
	 * Index of the camera whose open has completed, or -1; runCameraOpenedTask sets it from
	 * pendingCamera.
	 */
	private int activeCamera = -1;
	
	private int pendingCamera = -1;
	
	/**
	 * One-shot listener: it is cleared after its first notification, so each selection is reported
	 * at most once.
	 */
	private CameraSelectionCallback cameraChangeListener = null;
	
	private void cameraNotifyCallback(String error)
	{
		CameraSelectionCallback callback = cameraChangeListener;
		if(callback == null)
			return;
		
		callback.onCameraEvent(activeCamera, error);
		cameraChangeListener = null;
	}
	
	@Override
	public void setActiveCamera(int activeCameraNext, CameraSelectionCallback cb)
	{
		cameraChangeListener = cb;
		
		String error = null;
		// Only index 0 is accepted, which matches the single camera that getCameraCount reports.
		if(!(activeCameraNext == 0))
		{
			error = "Invalid camera requested";
		}
		
		// Example: with camera 0 already active, selecting 0 again goes to the else branch with a
		// null error, so the callback reports success at once; selecting 1 reports "Invalid camera
		// requested".
		if(activeCameraNext != activeCamera && (error == null))
		{
			// close current active camera
			InputBackend.stopVideoSource();
			cameraClose();
			pendingCamera = activeCameraNext;
			
			Log.i(LOGTAG, "setActiveCamera() idx:" + activeCameraNext);
			// While paused, the request stays in pendingCamera and resume opens it.
			if(backendActive)
				cameraOpen();
		}
		else
		{
			Log.w(LOGTAG, "setActiveCamera() idx:" + activeCameraNext + " failed:" + error);
			
			// missing camera notification
			cameraNotifyCallback(error);
		}
	}
	
	@Override
	public void pause()
	{
		backendActive = false;
		
		Log.i(LOGTAG, "pause()");
		synchronized(this)
		{
			if(activeCameraDevice != null)
			{
				cameraClose();
				activeCameraDevice = null;
			}
		}
		
		// Native side is stopped only after the camera has been closed.
		nativeStop();
	}
	
	@Override
	public void resume()
	{
		Log.i(LOGTAG, "resume()");
		
		backendActive = true;
		
		nativeStart();
		
		// The last active camera is turned back into a pending one, so reopening goes through
		// runCameraOpenedTask, which reads the characteristics again and notifies native code.
		if(activeCamera != -1)
		{
			pendingCamera = activeCamera;
			activeCamera = -1;
		}
		
		if(pendingCamera != -1)
			cameraOpen();
	}
	
	@Override
	public void reconfigureStream()
	{
		
	}
	
	@Override
	public Size getFrameSize()
	{
		return new Size(frameWidth, frameHeight);
	}
	
	@Override
	public Size getImageSize()
	{
		return new Size(frameWidth, frameHeight);
	}
	
	/**
	 * Latches the newest camera frame into the OES texture and writes its 4x4 transform into
	 * streamTx (16 floats). SurfaceTexture requires this call on the thread whose GL context owns
	 * the texture; failures are only logged, leaving streamTx as it was.
	 */
	public void getStreamFrame(float[] streamTx)
	{
		SurfaceTexture texture = cameraTexture;
		if(texture == null)
		{
			Log.w(LOGTAG, "getStreamFrame() - null texture");
			return;
		}
		
		try
		{
			texture.updateTexImage();
			cameraTexture.getTransformMatrix(streamTx);
		}
		catch(final Throwable t)
		{
			Log.e(LOGTAG, "getStreamFrame() - updateTexImage() failed", t);
		}
	}
	
	@Override
	public Activity setActivity(Activity newActivity)
	{
		Activity out = super.setActivity(newActivity);
		// If the same activity comes back, the existing managers are kept; otherwise both SDK
		// managers are released and rebuilt for the new activity.
		if(out == newActivity)
			return out;
		
		if(deviceManager != null)
			deviceManager.release();
		
		deviceManager = new DeviceManager(newActivity, (permission, grantResult) -> logPermissionGrant(grantResult, permission));
		try
		{
			deviceManager.open();
		}
		catch(Throwable t)
		{
			// An open failure is only logged, and the camera manager is still created.
			Log.w(LOGTAG, "deviceManager open() failed", t);
		}
		
		if(cameraManager != null)
			cameraManager.release();
		
		cameraManager = new CameraManager(newActivity,
		                                  (permission, grantResult) -> logPermissionDenied(grantResult, permission));
		
		return out;
	}
	
	// posted to the camera handler to configure and start the opened camera
	private final Runnable initCameraRendering = () -> runCameraInit();
	
	// reposted by runCameraOpenedTask until the opened camera reports its properties
	private final Runnable cameraOpenedRetry = () -> runCameraOpenedTask();
	
	/**
	 * All setup happens in setActivity and init.
	 */
	public MoverioBackend()
	{
	
	}
	
	// stops preview and capture, closes the camera and waits up to 3 s for it to close
	private void cameraClose()
	{
		synchronized (this)
		{
			if(activeCameraDevice != null)
			{
				// Queued init and retry tasks are removed and preview and capture stopped before
				// the SDK is asked to close the device.
				stopCameraRendering();
				
				Log.i(LOGTAG, "closing camera");
				if(cameraManager != null)
					cameraManager.close(activeCameraDevice);
				
				// The wait ends when the closed or opened task clears activeCameraDevice on the
				// camera handler; after 3 s the device is dropped anyway. wait() lets go of the
				// lock, which the SDK callbacks need before they post that task.
				final long maxTime = System.currentTimeMillis() + 3000;
				while (activeCameraDevice != null && maxTime >= System.currentTimeMillis())
				{
					try
					{
						wait(10);
					}
					catch(InterruptedException e)
					{
						Thread.currentThread().interrupt();
						break;
					}
				}
				
				// After a timeout the reference is dropped anyway, so native code is always told
				// the camera closed.
				activeCameraDevice = null;
				
				stopVideoSource();
				nativeCameraClosed();
			}
		}
	}
	
	/**
	 * Returns the first entry of values, in preference order, that appears in array, or 0 when
	 * none does; e.g. array {3, 5} with values (5, 3) gives 5.
	 */
	private int firstFormat(int[] array, int ... values)
	{
		for(int v : values)
		{
			for(int f : array)
			{
				if(f == v)
					return v;
			}
		}
		
		return 0;
	}
	
	// starts preview and capture
	private void runCameraInit()
	{
		synchronized (this)
		{
			CameraDevice device = activeCameraDevice;
			if(device == null)
			{
				Log.w(LOGTAG, "initCameraRendering() camera not yet opened");
				return;
			}
			
			try
			{
				final CameraProperty prop = device.getProperty();
				// The device may not report properties yet; the init is re-posted in 100 ms, and
				// removing first keeps at most one queued.
				if(prop == null)
				{
					Log.i(LOGTAG, "initCameraRendering() - delaying init - camera not ready");
					
					InputManager.cameraHandler().removeCallbacks(initCameraRendering);
					InputManager.cameraHandler().postDelayed(initCameraRendering, 100);
					return;
				}
				
				// Focus is set to auto only if updateCameraCharacteristics found it supported;
				// otherwise the device's own mode stays.
				prop.setCaptureDataFormat("argb8888");
				prop.setCaptureSize(frameWidth, frameHeight);
				prop.setCaptureFps(frameRate);
				if(focusAuto)
					prop.setFocusMode("auto");
				
				// Any nonzero SDK result counts as failure and is thrown into the catch below,
				// which logs it.
				if(0 != activeCameraDevice.setProperty(prop))
					throw new RuntimeException("Failed to set properties");
				
				setupRendering(prop);
				Log.i(LOGTAG, "initCameraRendering() - startCapture() completed");
			}
			catch(final Throwable t)
			{
				Log.e(LOGTAG, "initCameraRendering() - startCapture() failed", t);
				synchronized (InputManager.cameraHandler())
				{
					// Wakes any thread waiting on the handler's monitor after a failed start.
					InputManager.cameraHandler().notifyAll();
				}
			}
		}
	}
	
	/**
	 * Attaches the texture surface first, then starts capture and preview; the surface is made
	 * lazily and reused until destroySurface clears it.
	 */
	public void setupRendering(CameraProperty prop)
	{
		if(frameSurface == null)
			createSurface(prop);
		
		if(0 != activeCameraDevice.setPreviewSurface(frameSurface))
			throw new RuntimeException("Failed to set surface " + frameSurface);
		
		if(0 != activeCameraDevice.startCapture())
			throw new RuntimeException("Failed to start capture");
		
		if(0 != activeCameraDevice.startPreview())
			throw new RuntimeException("Failed to start preview");
	}
	
	public void createSurface(CameraProperty prop)
	{
		Size size = getFrameSize();
		int oesTexId = nativeFrameTexture(size.getWidth(), size.getHeight());
		// Zero means the native texture is not ready yet, so the whole runCameraInit is retried in
		// 100 ms.
		if(oesTexId == 0)
		{
			Log.i(LOGTAG, "initCameraRendering() - delaying init - OES texId unavailable");
			
			InputManager.cameraHandler().removeCallbacks(initCameraRendering);
			InputManager.cameraHandler().postDelayed(initCameraRendering, 100);
			return;
		}
		
		cameraTexture = new SurfaceTexture(oesTexId);
		// Buffers are sized to the chosen frame size so the frames match the native texture.
		cameraTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
		frameSurface = new Surface(cameraTexture);
		
		Log.i(LOGTAG, "initCameraRendering() - OES surface created - texId:" + oesTexId);
	}
	
	public void destroySurface()
	{
		// A 0x0 request releases the native texture before the Java surface and texture are freed.
		nativeFrameTexture(0, 0);
		
		if(frameSurface != null)
		{
			Log.i(LOGTAG, "destroySurface() - surface released");
			frameSurface.release();
			frameSurface = null;
		}
		
		if(cameraTexture != null)
		{
			Log.i(LOGTAG, "destroySurface() - texture released");
			cameraTexture.release();
			cameraTexture = null;
		}
	}
	
	public void onCameraClosed()
	{
		
	}
	
	// stops preview and capture
	private void stopCameraRendering()
	{
		// Removes a queued init or opened retry so a closing camera is not restarted.
		InputManager.cameraHandler().removeCallbacks(initCameraRendering);
		InputManager.cameraHandler().removeCallbacks(cameraOpenedRetry);
		nativeFrameTexture(0, 0);
		
		synchronized (this)
		{
			if(activeCameraDevice != null)
			{
				activeCameraDevice.stopPreview();
				activeCameraDevice.stopCapture();
			}
		}
	}
	
	private void updateCameraCharacteristics()
	{
		requestedPixelCount = 1920 * 1080;
		requestedFPS = InputManager.getStreamFPS();
		
		synchronized (this)
		{
			// Runs only after runCameraOpenedTask has seen a non-null property, so prop is
			// available here.
			final CameraProperty prop = activeCameraDevice.getProperty();
			
			frameWidth = 0;
			frameHeight = 0;
			
			// Accept auto and nothing else.. whatever it may be..
			focusAuto = prop.getSupportedFocusMode().indexOf("auto") >= 0;
			
			StringBuilder sb = new StringBuilder();
			// Each entry is {width, height, fps}; distinct sizes go to the resolution list in
			// first-seen order.
			List<int[]> srcCap = prop.getSupportedCaptureInfo();
			
			ArrayList<Size> tmpResList = new ArrayList<>();
			for(int[] cap : srcCap)
			{
				if(sb.length() > 0)
					sb.append(", ");
				sb.append(cap[0]).append('x').append(cap[1]).append('@').append(cap[2]);
				
				Size size = new Size(cap[0], cap[1]);
				if(!tmpResList.contains(size))
					tmpResList.add(size);
			}
			
			Log.i(LOGTAG, "Supported sizes " + sb);
			
			onResolutionListChanged(tmpResList.toArray(new Size[0]));
			
			// A nonzero preferred width from the base class overrides the automatic choice below.
			frameWidth = preferredStreamFrameWidth();
			frameHeight = preferredStreamFrameHeight();
			
			if(frameWidth != 0)
			{
				// The first entry with exactly this size supplies the rate; if none matches,
				// frameRate keeps its previous value.
				for(int[] cap : srcCap)
				{
					// check for supported frame rate
					if(cap[0] != frameWidth || cap[1] != frameHeight)
						continue;
					
					frameRate = cap[2];
					break;
				}
			}
			else
			{
				// 2073600 pixels times about 9.22 gives roughly 19.1 million.
				final int sizeScaler = (int)(requestedPixelCount * cameraZoomScale * cameraZoomScale);
				
				int optPixels = 0;
				boolean foundOptimal = false;
				for(int[] cap : srcCap)
				{
					// check for supported ratio
					if((cap[0] * 10 / cap[1]) != 17)
						continue;
					
					int pixels = cap[0] * cap[1];
					// The first 16:9 entry is always taken. Example: 1280x720@30, then
					// 1920x1080@30: both are below sizeScaler, and 2073600 is not below optPixels,
					// so 1920x1080 replaces it; a later 1920x1080@15 is skipped for its rate.
					if(foundOptimal)
					{
						// at 25 fps or more, take a size no larger than the current one that still
						// reaches sizeScaler, or a size below sizeScaler with at least as many pixels
						if(pixels < sizeScaler || cap[2] < 25 || cap[0] > frameWidth || cap[1] > frameHeight)
						{
							if(pixels >= sizeScaler || cap[2] < 25 || pixels < optPixels)
								continue;
						}
					}
					
					frameWidth = cap[0];
					frameHeight = cap[1];
					frameRate = cap[2];
					optPixels = pixels;
					foundOptimal = true;
				}
			}
			
			if(frameWidth == 0)
			{
				// Used when no 16:9 entry exists and no preferred size was given.
				frameWidth = 1280;
				frameHeight = 720;
				frameRate = 30;
			}
			
			Log.i(LOGTAG, "updateCameraCharacteristics() frame:"
			                       + frameWidth
			                       + "x" + frameHeight
			                       + "@" +frameRate
			                       + " autofocus:" + focusAuto);
		}
	}
	
	private void runCameraOpenedTask()
	{
		// The backend was paused while the open was pending, so the camera is closed and dropped
		// instead of started.
		if(!backendActive)
		{
			Log.i(LOGTAG, "onCameraOpened() - closing as backend is inactive");
			synchronized (captureState)
			{
				if(activeCameraDevice != null)
				{
					if(cameraManager != null)
						cameraManager.close(activeCameraDevice);
					activeCameraDevice = null;
				}
			}
			return;
		}
		
		synchronized (this)
		{
			// As in runCameraInit, the device may not report its properties yet; the task is
			// retried every 100 ms until it does.
			if(activeCameraDevice != null && activeCameraDevice.getProperty() == null)
			{
				Log.i(LOGTAG, "onCameraOpened() - delaying - camera not ready");
				InputManager.cameraHandler().removeCallbacks(cameraOpenedRetry);
				InputManager.cameraHandler().postDelayed(cameraOpenedRetry, 100);
				return;
			}
		}
		
		Log.i(LOGTAG, "onCameraOpened()");
		// The opened camera becomes the active one, and no request stays pending.
		activeCamera = pendingCamera;
		pendingCamera = -1;
		
		updateCameraCharacteristics();
		
		nativeCameraChanged(2, 180);
		onCameraPositionChanged(activeCamera);
		
		// Characteristics are read before the video source starts and before the listener hears of
		// success; capture itself starts in the posted init.
		startVideoSource();
		
		cameraNotifyCallback(null);
		InputManager.cameraHandler().removeCallbacks(initCameraRendering);
		InputManager.cameraHandler().post(initCameraRendering);
	}
	
	private void runCameraClosedTask()
	{
		synchronized (captureState)
		{
			if(activeCameraDevice != null)
			{
				// Clearing the device here is what ends the polling loop in cameraClose.
				activeCameraDevice = null;
				activeCamera = -1;
			}
		}
	}
	
	private void runPreviewStoppedTask()
	{
		// Once preview stops, the surface and texture are freed; the next setupRendering sees a
		// null surface and creates them again.
		destroySurface();
	}
	
	/**
	 * SDK callbacks: rendering is stopped directly, and state changes are posted to the camera
	 * handler so they run after the calls that are already queued there.
	 */
	private final CaptureStateCallback2 captureState = new CaptureStateCallback2()
	{
		
		@Override
		public void onCameraOpened()
		{
			InputManager.cameraHandler().post(() -> runCameraOpenedTask());
		}
		
		@Override
		public void onCameraClosed()
		{
			Log.i(LOGTAG, "onCameraClosed()");
			stopCameraRendering();
			InputManager.cameraHandler().post(() -> runCameraClosedTask());
		}
		
		@Override
		public void onPreviewStarted()
		{
			Log.i(LOGTAG, "onPreviewStarted()");
		}
		
		@Override
		public void onPreviewStopped()
		{
			Log.i(LOGTAG, "onPreviewStopped()");
			stopCameraRendering();
			InputManager.cameraHandler().post(() -> runPreviewStoppedTask());
		}
		
		@Override
		public void onCaptureStarted()
		{
			Log.i(LOGTAG, "onCaptureStarted()");
		}
		
		@Override
		public void onCaptureStopped()
		{
			Log.i(LOGTAG, "onCaptureStopped()");
			stopCameraRendering();
		}
		
		@Override
		public void onPictureCompleted()
		{
		
		}
		
		@Override
		public void onRecordStarted()
		{
			
		}
		
		@Override
		public void onRecordStopped()
		{
			
		}
	};
	
	// opens camera
	private void cameraOpen()
	{
		if(!backendActive)
			return;
		
		synchronized (this)
		{
			// A device that is already open or being opened makes this a no-op.
			if(activeCameraDevice != null)
			{
				Log.i(LOGTAG, "cameraOpen() camera already active");
				return;
			}
			
			try
			{
				Log.i(LOGTAG, "cameraOpen() using camera");
				// The open completes asynchronously; captureState.onCameraOpened then posts
				// runCameraOpenedTask.
				activeCameraDevice = cameraManager.open(captureState, null, null);
			}
			catch (final Throwable t)
			{
				Log.e(LOGTAG, "cameraOpen() failed", t);
				// Open failures go to the listener, with a fixed text when the exception has no
				// message.
				cameraNotifyCallback((t.getMessage() != null) ? t.getMessage() : "Camera doesn't exist.");
			}
		}
		
	}
	
	private void updateCameraList()
	{
		// Ends with the first camera ID that reports a flash, or null if none does or the scan
		// fails.
		torchCameraId = null;
		
		try
		{
			for(String cameraId : cam2Manager.getCameraIdList())
			{
				try
				{
					CameraCharacteristics characteristics = cam2Manager.getCameraCharacteristics(cameraId);
					Boolean hasFlash = characteristics.get(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE);
					if(hasFlash)
					{
						torchCameraId = cameraId;
						break;
					}
				}
				catch(IllegalArgumentException e)
				{
					Log.e(LOGTAG, "updateCameraList() getCameraCharacteristics failed", e);
				}
			}
		}
		catch(CameraAccessException e)
		{
			Log.e(LOGTAG, "updateCameraList() failed", e);
		}
	}
	
	@Override
	public boolean toggleTorch(boolean activeNext)
	{
		// Returns true when the torch already has the requested state or the change succeeds, and
		// false when there is no flash camera or setTorchMode throws.
		if(torchActive == activeNext)
		{
			return true;
		}
		
		if(torchCameraId != null)
		{
			try
			{
				cam2Manager.setTorchMode(torchCameraId, activeNext);
				torchActive = activeNext;
			}
			catch(Throwable t)
			{
				Log.w(LOGTAG, "toggleTorch() failed: " + t);
			}
		}
		
		return torchActive == activeNext;
	}
	
	@Override
	public void setCameraZoomLevel(final float scale)
	{
		// Example: scale 2 gives 2^0.69, about 1.61; scale 5 gives about 3.04, the same as
		// cameraZoomScale. Repeating a scale changes nothing.
		float factor = (float)Math.pow(scale, cameraZoomExp);
		if(cameraZoomLevel == factor)
			return;
		
		cameraZoomLevel = factor;
		setDigitalZoomLevel(factor);
		Log.i(LOGTAG, "Setting zoom factor to " + cameraZoomLevel + "x");
	}
	
	private native void nativeCameraChanged(final int facing, final int rotation);
	private native void nativeCameraClosed();
	private native void nativeCameraReset();
	private native int nativeFrameTexture(final int width, final int height);
	private native void nativeStart();
	private native void nativeStop();
	
	@SuppressWarnings("UnusedDeclaration")
	public static InputBackend newARInstance()
	{
		// The factory decides which backend is built; this class only delegates to it.
		return ARBackendFactory.newInstance();
	}
}
