package com.dorvano.client.dependencies.webrtc;

/**
 * Reports an error of the peer connection client: 0 to the screen; 3 and 4 fail the pending remote answer or
 * offer.
 */
public final class ParcelCreator implements Runnable {

    public final PeerConnectionClient client;
    public final String message;
    public final int kind;

    public ParcelCreator(PeerConnectionClient client, String message, int kind) {
        this.client = client;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            PeerConnectionClient.reportError(client, message);
        } else {
            client.completeRemoteDescription(new RuntimeException(message));
        }
    }
}
