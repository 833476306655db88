package com.dorvano.client.dependencies.webrtc.audio;

/**
 * Output routes the router can select; NONE also stands for no user selection.
 */
public enum AudioDevice {
    SPEAKER_PHONE,
    WIRED_HEADSET,
    EARPIECE,
    BLUETOOTH,

    /** Indicates the absence of audio devices. */
    NONE
}
