// Stand-in for WebRTC's Android SDK (org.webrtc, served as io.github.webrtc-sdk:android), whose native engine
// (libjingle_peerconnection_so) can't run here: the org.webrtc members the app calls, written from its callers. The media
// engine is not rebuilt: no audio or video is encoded, sent or shown. A peer connection does the signalling for real:
// it writes offers and answers as SDP text, takes the peer's descriptions and candidates, follows the offer/answer
// states, gathers one host candidate of its own (a UDP socket on this machine's loopback), and once both sides have
// their descriptions and candidates it reports its ICE and connection states as connected, on its signalling thread;
// then, where the descriptions have a data channel section, its data channels open and carry their packets between
// both sides' candidate sockets (in place of SCTP over DTLS: one datagram a message, in order on the loopback). While
// it is connected with an audio track to send, its factory's audio device module records the microphone.
package org.webrtc;

import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnection {

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    /**
     * The stub's ICE states stop at CONNECTED and CLOSED. WebRTC's enum also has COMPLETED, FAILED
     * and DISCONNECTED, so a connection here never reports those.
     */
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    /**
     * WebRTC's enum also has the provisional-answer states HAVE_LOCAL_PRANSWER and
     * HAVE_REMOTE_PRANSWER. The stub has no such states.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE }

    public enum BundlePolicy { MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum TcpCandidatePolicy { DISABLED }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    public enum SdpSemantics { UNIFIED_PLAN }

    public interface Observer {
        void onSignalingChange(SignalingState state);

        void onIceConnectionChange(IceConnectionState state);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState state);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel channel);

        void onRenegotiationNeeded();

        void onConnectionChange(PeerConnectionState state);
    }

    /**
     * No server is ever contacted in the stub, so these fields go unread and only the loopback
     * host candidate exists. WebRTC uses its ICE servers to gather server-reflexive and relay
     * candidates.
     */
    public static class IceServer {
        final String uri;
        final String username;
        final String password;
        final TlsCertPolicy tlsCertPolicy;

        public IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.uri = uri;
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }
    }

    public static class RTCConfiguration {
        final List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        public SdpSemantics sdpSemantics;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    private final String iceUfrag = UUID.randomUUID().toString().substring(0, 8);
    private final String icePwd = UUID.randomUUID().toString().replace("-", "");
    private final long sessionId = Math.abs(UUID.randomUUID().getMostSignificantBits());
    private int sessionVersion = 1;
    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private IceCandidate localCandidate;
    /** The socket of the host candidate, and the peer's candidate it sends to once connected. */
    private DatagramSocket transport;
    private InetSocketAddress peer;
    /** The side whose answer took "a=setup:active" is the DTLS client: its data channels take even ids, the other's odd. */
    private boolean dtlsClient;
    /** Whether the peer's description has the data channels' section (m=application), over which they open. */
    private boolean sctp;
    private String remoteCandidate;
    private boolean hasLocalDescription;
    private Sdp remoteOffer;
    private volatile boolean hasRemoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;

    private final AudioDeviceModule audioDeviceModule;

    PeerConnection(Observer observer, AudioDeviceModule audioDeviceModule) {
        this.observer = observer;
        this.audioDeviceModule = audioDeviceModule;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        onSignalingThread(() -> {
            if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is in a wrong state: " + signalingState);
                return;
            }
            StringBuilder sections = new StringBuilder();
            List<String> mids = new ArrayList<>();
            if (hasTrack("audio") || constraints.isTrue("OfferToReceiveAudio")) {
                // The stub's sections offer a single codec each and carry no a=fingerprint line.
                // WebRTC's offers list many codecs, and their fingerprint is what lets DTLS
                // authenticate the peer.
                section(sections, mids, String.valueOf(mids.size()), "m=audio 9 UDP/TLS/RTP/SAVPF 111",
                        hasTrack("audio") ? "sendrecv" : "recvonly", "a=rtpmap:111 opus/48000/2\r\n", "actpass");
            }
            if (hasTrack("video") || constraints.isTrue("OfferToReceiveVideo")) {
                section(sections, mids, String.valueOf(mids.size()), "m=video 9 UDP/TLS/RTP/SAVPF 96",
                        hasTrack("video") ? "sendrecv" : "recvonly", "a=rtpmap:96 VP8/90000\r\n", "actpass");
            }
            if (!dataChannels.isEmpty()) {
                section(sections, mids, String.valueOf(mids.size()), "m=application 9 UDP/DTLS/SCTP webrtc-datachannel", null,
                        "a=sctp-port:5000\r\n", "actpass");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe(mids, sections)));
        });
    }

    /** The answer takes each media section of the peer's offer with the codecs it lists. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        onSignalingThread(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state: " + signalingState);
                return;
            }
            StringBuilder sections = new StringBuilder();
            List<String> mids = new ArrayList<>();
            for (Sdp.Section offered : remoteOffer.sections) {
                String direction = null;
                if (!offered.kind.equals("application")) {
                    boolean send = hasTrack(offered.kind) && !offered.direction.equals("sendonly");
                    boolean receive = offered.direction.equals("sendrecv") || offered.direction.equals("sendonly");
                    direction = send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
                }
                section(sections, mids, offered.mid, offered.media.replaceFirst(" \\d+ ", " 9 "), direction,
                        offered.formats.toString(), "active");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(mids, sections)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        setDescription(sdpObserver, description, true);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        setDescription(sdpObserver, description, false);
    }

    /** Refused while the peer's description is unknown, as the candidate can't be matched to its media yet. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (!hasRemoteDescription || signalingState == SignalingState.CLOSED) {
            return false;
        }
        onSignalingThread(() -> {
            remoteCandidate = candidate.sdp;
            connectOnceBothSidesAreKnown();
        });
        return true;
    }

    /**
     * The candidates are ignored, and the call succeeds unless the connection is closed. WebRTC
     * removes the given candidates from the ICE transport.
     */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return signalingState != SignalingState.CLOSED;
    }

    /**
     * The stream ids go unused, and the track is never added to a MediaStream. In WebRTC they tell
     * the peer which streams the track belongs to.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        negotiationNeeded();
        return sender;
    }

    public boolean removeTrack(RtpSender sender) {
        boolean removed = senders.remove(sender);
        if (removed) {
            negotiationNeeded();
        }
        return removed;
    }

    /**
     * The label is dropped and never sent, so a channel the peer learns of through ANNOUNCE has no
     * label. In WebRTC the label travels in the channel-open message.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, init.id, init.negotiated);
        dataChannels.add(channel);
        negotiationNeeded();
        onSignalingThread(this::openChannels);
        return channel;
    }

    /** The candidate pair in use, with its state; no media is sent or received, and it counts no bytes. */
    public void getStats(RTCStatsCollectorCallback callback) {
        onSignalingThread(() -> {
            Map<String, RTCStats> stats = new HashMap<>();
            long timestampUs = System.currentTimeMillis() * 1000;
            if (localCandidate != null && remoteCandidate != null) {
                Map<String, Object> members = new HashMap<>();
                members.put("state", connectionState == PeerConnectionState.CONNECTED ? "succeeded" : "in-progress");
                members.put("localCandidateId", localCandidate.sdp);
                members.put("remoteCandidateId", remoteCandidate);
                members.put("bytesSent", 0L);
                members.put("bytesReceived", 0L);
                stats.put("CP", new RTCStats(timestampUs, "candidate-pair", "CP", members));
            }
            callback.onStatsDelivered(new RTCStatsReport(timestampUs, stats));
        });
    }

    /** The legacy reports are a media stream's (ssrc); there are none. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        onSignalingThread(() -> statsObserver.onComplete(new StatsReport[0]));
        return true;
    }

    /** There is no event log to write. */
    public boolean startRtcEventLog(int fileDescriptor, int maxSizeBytes) {
        return false;
    }

    public void stopRtcEventLog() {
    }

    public void close() {
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        signalingState = SignalingState.CLOSED;
        onSignalingThread(() -> {
            for (DataChannel channel : dataChannels) {
                channel.close();
            }
            if (transport != null) {
                transport.close();
            }
            observer.onSignalingChange(SignalingState.CLOSED);
            setIceConnectionState(IceConnectionState.CLOSED);
            setConnectionState(PeerConnectionState.CLOSED);
        });
    }

    private void setDescription(SdpObserver sdpObserver, SessionDescription description, boolean local) {
        onSignalingThread(() -> {
            Sdp sdp = Sdp.parse(description.description);
            SignalingState next = next(description.type, local);
            if (sdp == null || next == null) {
                sdpObserver.onSetFailure("Failed to set " + (local ? "local " : "remote ") + description.type + " sdp: "
                        + (sdp == null ? "failed to parse it." : "called in wrong state: " + signalingState));
                return;
            }
            if (local) {
                hasLocalDescription = true;
            } else {
                if (description.type == SessionDescription.Type.OFFER) {
                    remoteOffer = sdp;
                }
                if (sdp.candidate != null) {
                    remoteCandidate = sdp.candidate;
                }
                sctp = sdp.sections.stream().anyMatch(section -> section.kind.equals("application"));
                hasRemoteDescription = true;
            }
            setSignalingState(next);
            sdpObserver.onSetSuccess();
            if (local && localCandidate == null && !sdp.sections.isEmpty()) {
                dtlsClient = description.type == SessionDescription.Type.ANSWER;
                gather(sdp.sections.get(0).mid);
            }
            connectOnceBothSidesAreKnown();
            openChannels();
        });
    }

    private static void onSignalingThread(Runnable task) {
        PeerConnectionFactory.SIGNALING.execute(task);
    }

    private boolean hasTrack(String kind) {
        for (RtpSender sender : senders) {
            if (sender.track.kind.equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private void negotiationNeeded() {
        onSignalingThread(() -> {
            if (signalingState == SignalingState.STABLE) {
                observer.onRenegotiationNeeded();
            }
        });
    }

    /** The state a description of this type leads to, or null where it isn't allowed (JSEP's offer/answer rules). */
    private SignalingState next(SessionDescription.Type type, boolean local) {
        SignalingState state = signalingState;
        if (type == SessionDescription.Type.OFFER) {
            SignalingState after = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            return state == SignalingState.STABLE || state == after ? after : null;
        }
        SignalingState before = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        return state == before ? SignalingState.STABLE : null;
    }

    private void section(StringBuilder sections, List<String> mids, String mid, String media, String direction, String formats,
                         String setup) {
        mids.add(mid);
        sections.append(media).append("\r\n").append(ice(setup)).append("a=mid:").append(mid).append("\r\n");
        if (direction != null) {
            sections.append("a=").append(direction).append("\r\na=rtcp-mux\r\n");
        }
        sections.append(formats);
    }

    private String ice(String setup) {
        return "c=IN IP4 0.0.0.0\r\na=ice-ufrag:" + iceUfrag + "\r\na=ice-pwd:" + icePwd + "\r\na=setup:" + setup + "\r\n";
    }

    private String describe(List<String> mids, StringBuilder sections) {
        return "v=0\r\no=- " + sessionId + " " + (sessionVersion++) + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + (mids.isEmpty() ? "" : "a=group:BUNDLE " + String.join(" ", mids) + "\r\n") + sections;
    }

    /** One host candidate on this machine's loopback, for the bundled transport of the first media section. */
    private void gather(String mid) {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        try {
            transport = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
        localCandidate = new IceCandidate(mid, 0, "candidate:1 1 udp 2122260223 " + transport.getLocalAddress().getHostAddress()
                + " " + transport.getLocalPort() + " typ host generation 0 ufrag " + iceUfrag);
        observer.onIceCandidate(localCandidate);
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private void connectOnceBothSidesAreKnown() {
        if (iceConnectionState != IceConnectionState.NEW || signalingState != SignalingState.STABLE
                || !hasLocalDescription || !hasRemoteDescription || localCandidate == null || remoteCandidate == null) {
            return;
        }
        // No connectivity check runs: the states step straight from NEW through CHECKING to
        // CONNECTED as soon as both candidates are known. WebRTC's ICE agent sends STUN checks and
        // can end in FAILED instead.
        setIceConnectionState(IceConnectionState.CHECKING);
        setConnectionState(PeerConnectionState.CONNECTING);
        setIceConnectionState(IceConnectionState.CONNECTED);
        observer.onIceConnectionReceivingChange(true);
        setConnectionState(PeerConnectionState.CONNECTED);
        String[] candidate = remoteCandidate.split(" ");
        peer = new InetSocketAddress(candidate[4], Integer.parseInt(candidate[5]));
        Thread network = new Thread(this::receive, "network_thread");
        network.setDaemon(true);
        network.start();
        openChannels();
    }

    /** Once connected over a negotiated data channel section, every channel still connecting opens. */
    private void openChannels() {
        if (connectionState != PeerConnectionState.CONNECTED || !sctp) {
            return;
        }
        for (DataChannel channel : dataChannels) {
            if (channel.state() == DataChannel.State.CONNECTING) {
                open(channel);
            }
        }
    }

    /** A channel without an id takes the lowest free one of its side; the peer learns of a channel it did not negotiate. */
    private void open(DataChannel channel) {
        if (channel.id() < 0) {
            int id = dtlsClient ? 0 : 1;
            while (channel(id) != null) {
                id += 2;
            }
            channel.setId(id);
        }
        if (!channel.negotiated) {
            transmit(channel.id(), DataChannel.ANNOUNCE, ByteBuffer.allocate(0));
        }
        channel.open();
    }

    private DataChannel channel(int id) {
        for (DataChannel channel : dataChannels) {
            if (channel.id() == id) {
                return channel;
            }
        }
        return null;
    }

    /** Sends one packet of a channel to the peer's candidate: its stream id, its kind, its bytes. */
    boolean transmit(int id, byte kind, ByteBuffer payload) {
        ByteBuffer datagram = ByteBuffer.allocate(3 + payload.remaining()).putShort((short) id).put(kind).put(payload);
        try {
            transport.send(new DatagramPacket(datagram.array(), datagram.position(), peer));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** On the network thread until the connection closes its socket: each packet is handled on the signalling thread. */
    private void receive() {
        byte[] bytes = new byte[65535];
        try {
            while (true) {
                DatagramPacket datagram = new DatagramPacket(bytes, bytes.length);
                transport.receive(datagram);
                ByteBuffer packet = ByteBuffer.wrap(Arrays.copyOf(bytes, datagram.getLength()));
                onSignalingThread(() -> received(packet));
            }
        } catch (IOException closed) {
            Logging.info("PeerConnection", "Transport closed.");
        }
    }

    private void received(ByteBuffer packet) {
        int id = packet.getShort() & 0xffff;
        byte kind = packet.get();
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        DataChannel channel = channel(id);
        if (kind != DataChannel.ANNOUNCE) {
            if (channel != null) {
                channel.received(new DataChannel.Buffer(packet.slice(), kind == DataChannel.BINARY));
            }
        } else if (channel == null) {
            channel = new DataChannel(this, id, false);
            channel.open();
            dataChannels.add(channel);
            observer.onDataChannel(channel);
        }
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state && signalingState != SignalingState.CLOSED) {
            signalingState = state;
            Logging.info("PeerConnection", "Signaling state: " + state);
            observer.onSignalingChange(state);
        }
    }

    private void setIceConnectionState(IceConnectionState state) {
        iceConnectionState = state;
        Logging.info("PeerConnection", "ICE connection state: " + state);
        observer.onIceConnectionChange(state);
    }

    private void setConnectionState(PeerConnectionState state) {
        connectionState = state;
        if (audioDeviceModule instanceof JavaAudioDeviceModule) {
            ((JavaAudioDeviceModule) audioDeviceModule).setRecording(state == PeerConnectionState.CONNECTED && hasTrack("audio"));
        }
        observer.onConnectionChange(state);
    }

    /** A description's media sections, as far as the stand-in reads them, and a candidate it carries. */
    private static final class Sdp {

        static final class Section {
            String media;
            String kind;
            String mid = "";
            String direction = "sendrecv";
            final StringBuilder formats = new StringBuilder();
        }

        final List<Section> sections = new ArrayList<>();
        String candidate;

        /** Null unless the text is an SDP session description (it starts with "v=0"). */
        static Sdp parse(String text) {
            if (text == null || !text.startsWith("v=0")) {
                return null;
            }
            Sdp sdp = new Sdp();
            Section section = null;
            for (String line : text.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    section = new Section();
                    section.media = line;
                    section.kind = line.substring(2).split(" ")[0];
                    sdp.sections.add(section);
                } else if (line.startsWith("a=candidate:")) {
                    sdp.candidate = line.substring(2);
                } else if (section != null) {
                    if (line.startsWith("a=mid:")) {
                        section.mid = line.substring(6);
                    } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                        section.direction = line.substring(2);
                    } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=sctp-port:")) {
                        section.formats.append(line).append("\r\n");
                    }
                }
            }
            return sdp;
        }
    }
}
