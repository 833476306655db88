// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A data channel of a peer connection. It opens once its connection is connected, and its packets travel to the peer's
 * channel of the same id over the connection's transport (see PeerConnection); a message that arrives before an
 * observer is registered waits for it, as in WebRTC. Its callbacks come on the signalling thread.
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

    /** The kinds of packet on the transport: a channel the peer opened, a text message, a binary one. */
    static final byte ANNOUNCE = 0;
    static final byte TEXT = 1;
    static final byte BINARY = 2;

    private final PeerConnection connection;
    final boolean negotiated;
    private volatile int id;
    private State state = State.CONNECTING;
    private Observer observer;
    private final List<Buffer> queue = new ArrayList<>();

    DataChannel(PeerConnection connection, int id, boolean negotiated) {
        this.connection = connection;
        this.id = id;
        this.negotiated = negotiated;
    }

    public void registerObserver(Observer observer) {
        synchronized (this) {
            this.observer = observer;
        }
        PeerConnectionFactory.SIGNALING.execute(this::deliver);
    }

    public synchronized void unregisterObserver() {
        observer = null;
    }

    /** -1 until the connection gives the channel an id, as WebRTC does once the DTLS role is known. */
    public int id() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    public synchronized State state() {
        return state;
    }

    public synchronized boolean send(Buffer buffer) {
        return state == State.OPEN && connection.transmit(id, buffer.binary ? BINARY : TEXT, buffer.data.duplicate());
    }

    /** On the signalling thread, once the connection is connected. */
    void open() {
        Observer current;
        synchronized (this) {
            state = State.OPEN;
            current = observer;
        }
        if (current != null) {
            current.onStateChange();
        }
    }

    /** On the signalling thread: a message from the peer's channel. */
    void received(Buffer buffer) {
        synchronized (this) {
            if (state != State.OPEN) {
                return;
            }
            queue.add(buffer);
        }
        deliver();
    }

    /** On the signalling thread: the messages received so far, in order, to the observer if there is one. */
    private void deliver() {
        while (true) {
            Observer current;
            Buffer buffer;
            synchronized (this) {
                current = observer;
                if (current == null || queue.isEmpty()) {
                    return;
                }
                buffer = queue.remove(0);
            }
            current.onMessage(buffer);
        }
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
