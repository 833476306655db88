package com.dorvano.client.dependencies.webrtc;

import com.syvonia.jfkit.utilities.Utilities;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Hands the recorded audio samples of the call to the peer connection client, and tears down the client's
 * factory when given it.
 */
public final class AssistanceDelegate implements JavaAudioDeviceModule.SamplesReadyCallback,
        Utilities.IfLetBlock<PeerConnectionFactory> {

    public final PeerConnectionClient client;

    public AssistanceDelegate(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
        PeerConnectionClient.onAudioSamples(client, samples);
    }

    @Override
    public void a_4(PeerConnectionFactory factory) {
        PeerConnectionClient.tearDown(client, factory);
    }
}
