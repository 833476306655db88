package com.epson.moverio.system;

/**
 * Resets the last headset state of the owning HeadsetManager when the headset is detached.
 */
public class HeadsetDetachCallback implements HeadsetStateCallback {

    /**
     * Instance of HeadsetManager class.
     */
    public final HeadsetManager owner;

    /**
     * Constructor.
     */
    public HeadsetDetachCallback(HeadsetManager headsetManager) {
        owner = headsetManager;
    }

    /**
     * This is a callback method for headset temperature error.
     */
    @Override
    public void onHeadsetTemperatureError() {
    }

    /**
     * This is a callback method for the headset displaying.
     */
    @Override
    public void onHeadsetDisplaying() {
    }

    /**
     * This is a callback method for headset in the attached state.
     */
    @Override
    public void onHeadsetAttached() {
    }

    /**
     * This is a callback method for headset in the detached state.
     */
    @Override
    public void onHeadsetDetached() {
        // Zeroing this manager's last polled state means the next poll that reads 3 or 6 differs
        // from it, so the displaying or temperature-error callback fires again after the headset
        // is reattached.
        HeadsetManager.setLastHeadsetState(owner, 0);
    }
}
