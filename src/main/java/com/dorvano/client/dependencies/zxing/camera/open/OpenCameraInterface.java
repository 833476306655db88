package com.dorvano.client.dependencies.zxing.camera.open;

import com.dorvano.client.video.InputManager;
import com.dorvano.logs.Logger;

/**
 * Helps open the camera selected by the input manager.
 */
public final class OpenCameraInterface {

  public static final int NO_REQUESTED_CAMERA = -1;

  private OpenCameraInterface() {}

  /**
   * Opens the active or pending camera of the input manager.
   *
   * @param cameraId ignored; the input manager decides which camera is used
   * @return handle to {@link OpenCamera} that was opened, or null if there are no cameras
   */
  public static OpenCamera open(final int cameraId) {

    int numCameras = InputManager.getCameraCount();

    // Null is returned before any camera index is read, so callers must handle null when no
    // cameras exist.
    if (numCameras == 0) {
      Logger.logWarning(OpenCameraInterface.class, "No cameras!");
      return null;
    }


    // The cameraId argument is never used; the input manager's active or pending camera decides.
    int index = InputManager.getActiveOrPendingCamera();

    // Index 0 or any other value besides 1 is reported as back-facing.
    CameraFacing cameraFacing = index == 1 ? CameraFacing.FRONT : CameraFacing.BACK;

    return new OpenCamera(index, cameraFacing,  InputManager.getCameraOrientation());
  }

}
