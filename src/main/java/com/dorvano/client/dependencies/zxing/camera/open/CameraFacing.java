package com.dorvano.client.dependencies.zxing.camera.open;

/**
 * Represents the direction which the camera points relative to the device screen.
 */
public enum CameraFacing {

  /**
   * Opening maps only camera index 1 to FRONT; every other index is BACK.
   */
  BACK, FRONT

}
