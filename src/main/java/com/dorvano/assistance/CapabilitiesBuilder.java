/*
 * Mutable subclass of Capabilities used to assemble a set of capabilities, either from scratch or
 * from what fromJson returns. Callers set or enable individual flags and then call toCapabilities
 * to get a separate plain Capabilities carrying the same values. Because it extends Capabilities,
 * a builder can also be passed wherever a Capabilities is expected, and it still compares equal to
 * the plain copy.
 */
package com.dorvano.assistance;

public final class CapabilitiesBuilder extends Capabilities {

    public final void setCameraPitch(final boolean cameraPitch) {
       this.cameraPitch = cameraPitch;
    }

    public final void setPrivacy(final boolean privacy) {
        this.privacy = privacy;
    }

    /**
     * Like the other enable methods, this can only turn the flag on; no method here turns it off,
     * so a fresh builder is needed for false.
     */
    public final void enablePosition() {
        this.position = true;
    }

    public final void setCameraSwitch(final boolean cameraSwitch) {
        this.cameraSwitch = cameraSwitch;
    }

    public final void setLed(final boolean led) {
        this.led = led;
    }

    public final void setZoom(final boolean zoom) {
        this.zoom = zoom;
    }

    /**
     * Copies each of the nineteen fields into a new Capabilities. All fields are primitives, so
     * later setter calls on this builder do not change the returned object.
     */
    public final Capabilities toCapabilities() {

        final Capabilities capabilities = new Capabilities();
        capabilities.arSupported = arSupported;
        capabilities.arUpdateDelay = arUpdateDelay;
        capabilities.arV2 = arV2;
        capabilities.barcode = barcode;
        capabilities.controlCustomerAudio = controlCustomerAudio;
        capabilities.controlCustomerVideo = controlCustomerVideo;
        capabilities.drawBlink = drawBlink;
        capabilities.livePointer = livePointer;
        capabilities.drawShape = drawShape;
        capabilities.fullHd = fullHd;
        capabilities.meeting = meeting;
        capabilities.pauseSupported = pauseSupported;
        capabilities.photoSharingSupported = photoSharingSupported;
        capabilities.cameraPitch = cameraPitch;
        capabilities.privacy = privacy;
        capabilities.position = position;
        capabilities.cameraSwitch = cameraSwitch;
        capabilities.led = led;
        capabilities.zoom = zoom;

        return capabilities;
    }

    public final void setArSupported(final boolean arSupported) { this.arSupported = arSupported; }

    /**
     * Sets the delay to 2, the value toJson then writes; without this call a new builder keeps the
     * field's default of 0.
     */
    public final void useDefaultArUpdateDelay() {
        arUpdateDelay = 2;
    }

    public final void setArV2(final boolean arV2) { this.arV2 = arV2; }

    public final void setBarcode(final boolean barcode) {
        this.barcode = barcode;
    }

    public final void setControlCustomerAudio(final boolean controlCustomerAudio) {
        this.controlCustomerAudio = controlCustomerAudio;
    }

    public final void setControlCustomerVideo(final boolean controlCustomerVideo) {
        this.controlCustomerVideo = controlCustomerVideo;
    }

    public final void enableDrawBlink() { this.drawBlink = true; }

    public final void enableLivePointer() {
        livePointer = true;
    }

    public final void enableDrawShape() {
        drawShape = true;
    }

    public final void setFullHd(final boolean fullHd) {
        this.fullHd = fullHd;
    }

    public final void enableMeeting() {
        meeting = true;
    }

    public final void setPauseSupported(final boolean pauseSupported) {
        this.pauseSupported = pauseSupported;
    }

    public final void setPhotoSharingSupported(final boolean photoSharingSupported) {
        this.photoSharingSupported = photoSharingSupported;
    }
}
