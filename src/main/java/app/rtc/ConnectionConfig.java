/*
 * Immutable value that carries the ICE servers, client id and enabled flag handed to the listener
 * when RtcClient creates a connection. Equality, hashing and toString all cover five fields. Two
 * of those fields, the session description and the candidate list, are set to null by the only
 * constructor.
 */
package app.rtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class ConnectionConfig {
    
    private final List<PeerConnection.IceServer> iceServers;
    private final String clientId;
    private final boolean enabled;
    private final SessionDescription sessionDescription;
    private final List<IceCandidate> iceCandidates;
    
    public ConnectionConfig(ArrayList<PeerConnection.IceServer> peerConnectionIceServers, String clientId, boolean enabled) {
        this.iceServers = peerConnectionIceServers;
        this.clientId = clientId;
        this.enabled = enabled;
        // These two fields are always null in this class, but they still take part in equals,
        // hashCode and toString.
        sessionDescription = null;
        iceCandidates = null;
    }
    
    @Override
    public final boolean equals(Object peerConnectionErrorTuple) {
        boolean areEqual = false;
        if (peerConnectionErrorTuple instanceof ConnectionConfig) {
            ConnectionConfig connectionConfig = (ConnectionConfig) peerConnectionErrorTuple;
            // Fields are compared in the same order that hashCode combines them. The server lists
            // compare element by element through List.equals.
            if (enabled == connectionConfig.enabled && Objects.equals(iceServers, connectionConfig.iceServers) && Objects.equals(clientId, connectionConfig.clientId) && Objects.equals(sessionDescription, connectionConfig.sessionDescription) && Objects.equals(iceCandidates, connectionConfig.iceCandidates)) {
                areEqual = true;
            }
        }
        return areEqual;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier fold: start from the enabled hash, then for each later
        // field multiply the running total by 31 and add that field's hash. Null fields add 0, so
        // equal configs always hash equally.
        return (((((((Boolean.hashCode(enabled) * 31) + Objects.hashCode(iceServers)) * 31) + Objects.hashCode(clientId)) * 31) + Objects.hashCode(sessionDescription)) * 31) + Objects.hashCode(iceCandidates);
    }

    @Override
    public final String toString() {
        Object[] objects = new Object[5];
        objects[0] = iceServers;
        objects[1] = clientId;
        objects[2] = enabled;
        objects[3] = sessionDescription;
        objects[4] = iceCandidates;

        String properties[];
        // The names come from a fixed literal, so this always splits into five names, a through e,
        // which line up by index with the five slots in objects.
        if ("a;b;c;d;e".length() == 0) {
            properties = new String[0];
        } else {
            properties = "a;b;c;d;e".split(";");
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ConnectionConfig.class.getSimpleName());
        stringBuilder.append("[");
        // A separator follows every entry except the last. For example, with an empty server list,
        // id x and enabled true, the output is ConnectionConfig[a=[], b=x, c=true, d=null,
        // e=null].
        for (int i = 0; i < properties.length; i++) {
            stringBuilder.append(properties[i]);
            stringBuilder.append("=");
            stringBuilder.append(objects[i]);
            if (i != properties.length - 1) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns the same list that was passed to the constructor, so the caller and this config
     * share one list.
     */
    public final List getIceServers() {
        return this.iceServers;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
