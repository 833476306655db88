/*
 * HeadsetStateCallback that reacts only to detach, recording state 0 for its bound HeadsetManager.
 * Attach, displaying and temperature-error events leave that state untouched.
 */
package com.epson.moverio.system;

public class ManagerDetachCallback implements HeadsetStateCallback {
    public final HeadsetManager manager;
    
    public ManagerDetachCallback(HeadsetManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onHeadsetAttached() {
    }
    @Override
    public void onHeadsetDetached() {
        HeadsetManager.setLastHeadsetState(this.manager, 0);
    }
    @Override
    public void onHeadsetDisplaying() {
    }
    @Override
    public void onHeadsetTemperatureError() {
    }
}
