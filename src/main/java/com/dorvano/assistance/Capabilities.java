/*
 * Holds a fixed set of feature flags plus one AR update delay, and converts them to and from a
 * JSONObject with one key per field. fromJson parses into a CapabilitiesBuilder, whose setters can
 * adjust values before toCapabilities copies them into a plain Capabilities. toJson writes the
 * same keys that fromJson reads. equals and hashCode cover every field, so a builder and a plain
 * instance holding the same values compare equal.
 */
package com.dorvano.assistance;

import app.dispatch.HashUtils;
import app.device.JsonUtils;

import org.json.JSONObject;

@SuppressWarnings("CloneableClassInSecureContext")
public class Capabilities implements Cloneable {

    /**
     * JSON key names shared by fromJson and toJson, so changing one changes both what is parsed
     * and what is written.
     */
    private static final String AR_SUPPORTED_KEY = "arsupported";
    private static final String AR_UPDATE_DELAY_KEY = "arupdatedelay";
    private static final String AR_V2_KEY = "arv2";
    private static final String BARCODE_KEY = "barcode";
    private static final String CAMERA_PITCH_KEY = "camerapitch";
    private static final String CAMERA_SWITCH_KEY = "cameraswitch";
    private static final String CONTROL_CUSTOMER_AUDIO_KEY = "controlcustomeraudio";
    private static final String CONTROL_CUSTOMER_VIDEO_KEY = "controlcustomervideo";
    private static final String DRAW_BLINK_KEY = "drawblink";
    private static final String DRAW_SHAPE_KEY = "drawshape";
    private static final String FULL_HD_KEY = "fullhd";
    private static final String LED_KEY = "led";
    private static final String LIVE_POINTER_KEY = "livepointer";
    private static final String MEETING_KEY = "meeting";
    private static final String PAUSE_SUPPORTED_KEY = "pausesupported";
    private static final String PHOTO_SHARING_SUPPORTED_KEY = "photosharingsupported";
    private static final String POSITION_KEY = "position";
    private static final String PRIVACY_KEY = "privacy";
    private static final String ZOOM_KEY = "zoom";

    /**
     * Fields are protected so CapabilitiesBuilder and fromJson can assign them directly, while
     * this class itself provides no setters.
     */
    protected boolean arSupported;
    protected boolean cameraSwitch;
    protected boolean controlCustomerAudio;
    protected boolean controlCustomerVideo;
    protected boolean drawBlink;
    protected boolean drawShape;
    protected boolean fullHd;
    protected boolean led;
    protected boolean livePointer;
    protected boolean meeting;
    protected boolean pauseSupported;
    protected boolean photoSharingSupported;
    protected boolean position;
    protected boolean privacy;
    protected boolean zoom;
    protected boolean barcode;
    /**
     * The only non-boolean field; it is copied, compared and hashed like the flags, and fromJson
     * sets it to 0 when the key yields no number.
     */
    protected long arUpdateDelay;
    protected boolean arV2;
    protected boolean cameraPitch;

    /**
     * Returns a builder rather than a finished Capabilities, so callers can still change flags and
     * then call toCapabilities. Each field comes from its own key through JsonUtils, with no field
     * depending on another.
     */
    public static CapabilitiesBuilder fromJson(final JSONObject json) {

        final CapabilitiesBuilder capabilities = new CapabilitiesBuilder();
        capabilities.arSupported = JsonUtils.getBoolean(AR_SUPPORTED_KEY, json);
        Number arDelay = JsonUtils.getNumber(AR_UPDATE_DELAY_KEY, json);
        // getNumber can return null, so the delay falls back to 0; a number present is truncated
        // by longValue, so 2.9 becomes 2.
        capabilities.arUpdateDelay = arDelay != null ? arDelay.longValue() : 0L;
        capabilities.arV2 = JsonUtils.getBoolean(AR_V2_KEY, json);
        capabilities.barcode = JsonUtils.getBoolean(BARCODE_KEY, json);
        capabilities.controlCustomerAudio = JsonUtils.getBoolean(CONTROL_CUSTOMER_AUDIO_KEY, json);
        capabilities.controlCustomerVideo = JsonUtils.getBoolean(CONTROL_CUSTOMER_VIDEO_KEY, json);
        capabilities.drawBlink = JsonUtils.getBoolean(DRAW_BLINK_KEY, json);
        capabilities.livePointer = JsonUtils.getBoolean(LIVE_POINTER_KEY, json);
        capabilities.drawShape = JsonUtils.getBoolean(DRAW_SHAPE_KEY, json);
        capabilities.fullHd = JsonUtils.getBoolean(FULL_HD_KEY, json);
        capabilities.meeting = JsonUtils.getBoolean(MEETING_KEY, json);
        capabilities.pauseSupported = JsonUtils.getBoolean(PAUSE_SUPPORTED_KEY, json);
        capabilities.photoSharingSupported = JsonUtils.getBoolean(PHOTO_SHARING_SUPPORTED_KEY, json);
        capabilities.cameraPitch = JsonUtils.getBoolean(CAMERA_PITCH_KEY, json);
        capabilities.privacy = JsonUtils.getBoolean(PRIVACY_KEY, json);
        capabilities.position = JsonUtils.getBoolean(POSITION_KEY, json);
        capabilities.cameraSwitch = JsonUtils.getBoolean(CAMERA_SWITCH_KEY, json);
        capabilities.led = JsonUtils.getBoolean(LED_KEY, json);
        capabilities.zoom = JsonUtils.getBoolean(ZOOM_KEY, json);
        return capabilities;
    }

    /**
     * Builds a new JSONObject on each call and writes all nineteen fields under the same keys
     * fromJson reads, with the delay written as a long.
     */
    public final JSONObject toJson() {

        final JSONObject json = new JSONObject();
        JsonUtils.put(json, AR_SUPPORTED_KEY, arSupported);
        JsonUtils.put(json, AR_UPDATE_DELAY_KEY, arUpdateDelay);
        JsonUtils.put(json, AR_V2_KEY, arV2);
        JsonUtils.put(json, BARCODE_KEY, barcode);
        JsonUtils.put(json, CONTROL_CUSTOMER_AUDIO_KEY,controlCustomerAudio);
        JsonUtils.put(json, CONTROL_CUSTOMER_VIDEO_KEY, controlCustomerVideo);
        JsonUtils.put(json, DRAW_BLINK_KEY, drawBlink);
        JsonUtils.put(json, LIVE_POINTER_KEY, livePointer);
        JsonUtils.put(json, DRAW_SHAPE_KEY, drawShape);
        JsonUtils.put(json, FULL_HD_KEY, fullHd);
        JsonUtils.put(json, MEETING_KEY, meeting);
        JsonUtils.put(json, PAUSE_SUPPORTED_KEY, pauseSupported);
        JsonUtils.put(json, PHOTO_SHARING_SUPPORTED_KEY, photoSharingSupported);
        JsonUtils.put(json, CAMERA_PITCH_KEY, cameraPitch);
        JsonUtils.put(json, PRIVACY_KEY, privacy);
        JsonUtils.put(json, POSITION_KEY, position);
        JsonUtils.put(json, CAMERA_SWITCH_KEY, cameraSwitch);
        JsonUtils.put(json, LED_KEY, led);
        JsonUtils.put(json, ZOOM_KEY, zoom);

        return json;
    }

    public final boolean getArSupported() { return arSupported; }
    public final boolean getArV2() { return this.arV2; }

    public final boolean getDrawBlink() { return this.drawBlink; }

    /**
     * Uses instanceof, so a CapabilitiesBuilder and a Capabilities with equal fields are equal,
     * and a null argument gives false. Each field is compared in turn and the first difference
     * returns false.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (!(obj instanceof Capabilities))
            return false;

        final Capabilities other = (Capabilities) obj;

        // The identity shortcut comes after the type check, which has already turned away null and
        // foreign types.
        if (this == other)
            return true;

        if (arSupported != other.arSupported)
            return false;

        if (arUpdateDelay != other.arUpdateDelay)
            return false;

        if (arV2 != other.arV2)
            return false;

        if (barcode != other.barcode)
            return false;

        if (controlCustomerAudio != other.controlCustomerAudio)
            return false;

        if (controlCustomerVideo != other.controlCustomerVideo)
            return false;

        if (drawBlink != other.drawBlink)
            return false;

        if (livePointer != other.livePointer)
            return false;

        if (drawShape != other.drawShape)
            return false;

        if (fullHd != other.fullHd)
            return false;

        if (meeting != other.meeting)
            return false;

        if (pauseSupported != other.pauseSupported)
            return false;

        if (photoSharingSupported != other.photoSharingSupported)
            return false;

        if (cameraPitch != other.cameraPitch)
            return false;

        if (privacy != other.privacy)
            return false;

        if (position != other.position)
            return false;

        if (cameraSwitch != other.cameraSwitch)
            return false;

        if (led != other.led)
            return false;

        if (zoom != other.zoom)
            return false;

        return true;
    }

    public final boolean getPauseSupported() {
        return pauseSupported;
    }

    public final boolean getDrawShape() {
        return drawShape;
    }

    public final boolean getPhotoSharingSupported() {
        return photoSharingSupported;
    }

    public final boolean getPrivacy() {
        return privacy;
    }

    public final boolean getCameraSwitch() {
        return cameraSwitch;
    }

    public final boolean getLed() {
        return led;
    }

    /**
     * Must stay in step with equals: every field compared there is mixed in here, so equal
     * instances hash alike.
     */
    @Override
    public final int hashCode() {
        // The first two fields are simply added: with arSupported true and arUpdateDelay 2,
        // Boolean's hash 1231 plus Long's hash 2 gives 1233 before the flags are combined through
        // HashUtils.combine.
        int result = Boolean.valueOf(arSupported).hashCode();
        result = Long.valueOf(arUpdateDelay).hashCode() + result;
        result = HashUtils.combine(result, arV2);
        result = HashUtils.combine(result, barcode);
        result = HashUtils.combine(result, controlCustomerAudio);
        result = HashUtils.combine(result, controlCustomerVideo);
        result = HashUtils.combine(result, drawBlink);
        result = HashUtils.combine(result, livePointer);
        result = HashUtils.combine(result, drawShape);
        result = HashUtils.combine(result, fullHd);
        result = HashUtils.combine(result, meeting);
        result = HashUtils.combine(result, pauseSupported);
        result = HashUtils.combine(result, photoSharingSupported);
        result = HashUtils.combine(result, cameraPitch);
        result = HashUtils.combine(result, privacy);
        result = HashUtils.combine(result, position);
        result = HashUtils.combine(result, cameraSwitch);
        result = HashUtils.combine(result, led);
        result = HashUtils.combine(result, zoom);
        return result;
    }

    public final boolean getLivePointer() { return livePointer; }
}
