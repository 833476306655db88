// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * A data channel of a peer connection. Its packets would travel over the media transport, which the stand-in does not
 * have, so it never opens: it stays CONNECTING until it is closed, and send() refuses, as it does before a channel opens.
 */
public class DataChannel {

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final int id;
    private State state = State.CONNECTING;
    private Observer observer;

    DataChannel(int id) {
        this.id = id;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public int id() {
        return id;
    }

    public synchronized State state() {
        return state;
    }

    public synchronized boolean send(Buffer buffer) {
        return state == State.OPEN;
    }

    /** Closes the channel with its peer connection. */
    void close() {
        Observer current;
        synchronized (this) {
            if (state == State.CLOSED) {
                return;
            }
            state = State.CLOSED;
            current = observer;
        }
        if (current != null) {
            current.onStateChange();
        }
    }

    public void dispose() {
        close();
    }
}
