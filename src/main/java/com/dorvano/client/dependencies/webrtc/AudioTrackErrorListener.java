/*
 * Sends every playback error of the audio device module, whether at init, at start or while
 * playing, to the client's reportPeerConnectionError. Only the message text is passed on.
 */
package com.dorvano.client.dependencies.webrtc;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Reports the errors of the call's audio playback as peer connection errors.
 */
public final class AudioTrackErrorListener implements JavaAudioDeviceModule.AudioTrackErrorCallback {

    public final PeerConnectionClient client;

    public AudioTrackErrorListener(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onWebRtcAudioTrackInitError(String message) {
        client.reportPeerConnectionError(message);
    }

    @Override
    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode code, String message) {
        // The AudioTrackStartErrorCode is dropped here, so the client sees just the message.
        client.reportPeerConnectionError(message);
    }

    @Override
    public void onWebRtcAudioTrackError(String message) {
        client.reportPeerConnectionError(message);
    }
}
