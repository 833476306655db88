/*
 * Stand-in for the Evvivo SDK instant-tracker settings.
 */
package com.evvivo.tracker;

public class InstantTrackerConfiguration {
    private float trackingPlaneOrientation;
    private boolean smartEnabled = true;

    public void setTrackingPlaneOrientation(float degrees) {
        this.trackingPlaneOrientation = degrees;
    }

    public void setSMARTEnabled(boolean enabled) {
        this.smartEnabled = enabled;
    }
}
