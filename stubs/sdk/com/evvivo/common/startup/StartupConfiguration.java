/*
 * Stand-in for the Evvivo SDK start-up settings. Field a is the origin that subclasses check.
 */
package com.evvivo.common.startup;

import com.evvivo.common.camera.CameraSettings;

public abstract class StartupConfiguration {
    protected String a = getDefaultOrigin();
    private String licenseKey;
    private CameraSettings.CameraPosition cameraPosition = CameraSettings.CameraPosition.BACK;
    private boolean camera2Enabled;
    private CameraSettings.CameraResolution cameraResolution;

    public abstract String getDefaultOrigin();

    public abstract boolean isValidOrigin();

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void setCamera2Enabled(boolean camera2Enabled) {
        this.camera2Enabled = camera2Enabled;
    }

    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        this.cameraResolution = cameraResolution;
    }
}
