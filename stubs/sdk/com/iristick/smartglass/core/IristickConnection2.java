/*
 * Stand-in for the Iristick SDK connection listener: every event has an empty default.
 */
package com.iristick.smartglass.core;

public abstract class IristickConnection2 {
    public void onGlobalStateChanged(int globalState) {
    }

    public void onHeadsetConnected(Headset headset) {
    }

    public void onHeadsetDisconnected(Headset headset) {
    }

    public void onIristickServiceError(int serviceError) {
    }

    public void onIristickServiceInitialized(IristickBinding binding) {
    }

    public void onPocketUnitConnected(PocketUnit pocketUnit) {
    }

    public void onPocketUnitDisconnected(PocketUnit pocketUnit) {
    }
}
