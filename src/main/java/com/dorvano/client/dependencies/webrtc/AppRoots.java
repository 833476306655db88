/*
 * Sends all three recording error callbacks of the audio device module to one client call. Each
 * passes only its message text to reportPeerConnectionError.
 */
package com.dorvano.client.dependencies.webrtc;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Reports the errors of the call's audio recording as peer connection errors.
 */
public final class AppRoots implements JavaAudioDeviceModule.AudioRecordErrorCallback {

    public final PeerConnectionClient client;

    public AppRoots(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onWebRtcAudioRecordInitError(String message) {
        client.reportPeerConnectionError(message);
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode code, String message) {
        // The start error code is not forwarded, so the client cannot tell start errors apart by
        // code, only by message.
        client.reportPeerConnectionError(message);
    }

    @Override
    public void onWebRtcAudioRecordError(String message) {
        client.reportPeerConnectionError(message);
    }
}
