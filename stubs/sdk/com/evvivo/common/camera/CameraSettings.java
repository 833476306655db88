/*
 * Stand-in for the Evvivo SDK camera settings: the values the app picks.
 */
package com.evvivo.common.camera;

public class CameraSettings {
    public enum CameraPosition { BACK, FRONT }

    public enum CameraResolution { HD_1280x720 }
}
