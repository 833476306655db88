/*
 * Applies a change in the peer's remote streams to the client: kind 1 adds the stream.
 */
package com.dorvano.client.dependencies.webrtc;

import org.webrtc.MediaStream;

/**
 * Adds (1) or removes (0) a remote stream of the peer connection client.
 */
public final class StreamTask implements Runnable {

    public final PeerConnectionClient client;
    public final MediaStream stream;
    public final int kind;

    public StreamTask(PeerConnectionClient client, MediaStream stream, int kind) {
        this.client = client;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only 1 adds; 0 and any other value remove the stream.
        if (kind == 1) {
            PeerConnectionClient.addRemoteStream(client, stream);
        } else {
            PeerConnectionClient.removeRemoteStream(client, stream);
        }
    }
}
