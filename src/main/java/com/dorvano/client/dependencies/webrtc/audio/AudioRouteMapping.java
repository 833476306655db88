/*
 * Lookup table from an AudioDevice ordinal to a case number 1 to 4 for switches over audio routes;
 * BLUETOOTH, for instance, maps to 4, and any constant not listed stays 0.
 */
package com.dorvano.client.dependencies.webrtc.audio;

/**
 * Maps audio device ordinals to switch indices.
 */
public abstract class AudioRouteMapping {

    static final int[] $SwitchMap$com$acty$client$dependencies$webrtc$audio$AudioDevice = new int[AudioDevice.values().length];

    static {
        // Each entry is guarded by NoSuchFieldError, so the table still loads if a listed constant
        // is missing from AudioDevice at run time.
        try {
            $SwitchMap$com$acty$client$dependencies$webrtc$audio$AudioDevice[AudioDevice.SPEAKER_PHONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$client$dependencies$webrtc$audio$AudioDevice[AudioDevice.EARPIECE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$client$dependencies$webrtc$audio$AudioDevice[AudioDevice.WIRED_HEADSET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$acty$client$dependencies$webrtc$audio$AudioDevice[AudioDevice.BLUETOOTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
