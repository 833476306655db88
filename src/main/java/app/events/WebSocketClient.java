/*
 * Carries packets over a WebSocket. doOpen first emits "requestHeaders" with an empty
 * case-insensitive map that listeners can fill. It then builds a ws or wss URL from the host,
 * port, path and query, copies each header value into the request, and opens the socket through
 * the factory with a callback bound to this client. write marks the transport not writable and
 * encodes packets while readyState is 1 or 2, passing a kind-1 TaskRunnable that can later emit
 * "drain". doClose closes with the normal-closure code 1000 and drops the socket, so closing twice
 * does nothing.
 */
package app.events;

import app.common.RequestBuilder;
import app.dispatch.BlinkShape;
import app.http.ConnectionState;
import app.http.StorageKeys;
import app.ids.TimestampGenerator;
import app.net.WebSocketConnection;
import app.protocol.Packet;
import app.protocol.PacketEncoder;
import app.requests.ComponentContainer;
import app.support.QueryString;
import app.text.StringUtils;
import app.transport.AssistanceMessage;
import app.transport.TransportOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

public final class WebSocketClient extends AssistanceMessage {
    public static final Logger logger = Logger.getLogger(PollingTransport.class.getName());
    public WebSocketConnection socket;

    @Override
    public final void doClose() {
        WebSocketConnection connection = this.socket;
        if (connection != null) {
            connection.close(1000, "");
            this.socket = null;
        }
    }

    @Override
    public final void doOpen() {
        TreeMap headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        this.emit("requestHeaders", headers);
        StorageKeys factory = this.webSocketFactory;
        if (factory == null) {
            // Falls back to a new ConnectionState when no factory was configured.
            factory = new ConnectionState();
        }
        RequestBuilder builder = new RequestBuilder(13);
        Map query = this.query;
        if (query == null) {
            query = new HashMap();
        }
        String schema = this.secure ? "wss" : "ws";
        int port = this.port;
        // default ports are left out of the URL
        String portPart = port > 0 && ("wss".equals(schema) && port != 443 || "ws".equals(schema) && port != 80) ? StringUtils.join(port, ":") : "";
        if (this.timestampRequests) {
            // Adds a fresh timestamp value under timestampParam to the query when
            // timestampRequests is set.
            query.put(this.timestampParam, TimestampGenerator.next());
        }
        String encodedQuery = QueryString.encode(query);
        if (encodedQuery.length() > 0) {
            encodedQuery = "?" + encodedQuery;
        }
        String host = this.hostname;
        // IPv6 hosts are wrapped in brackets
        boolean ipv6 = host.contains(":");
        builder.url(StringUtils.newBuilder(schema, "://").append(ipv6 ? StringUtils.surround("[", host, "]") : host).append(portPart).append(this.path).append(encodedQuery).toString());
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            // Each header maps to a list of values, and each value is added as a separate header
            // entry.
            for (String value : (List<String>) entry.getValue()) {
                builder.addHeader((String) entry.getKey(), value);
            }
        }
        ComponentContainer request = builder.build();
        BarcodeScannerCallback listener = new BarcodeScannerCallback(this);
        this.socket = ((ConnectionState) factory).newWebSocket(request, listener);
    }

    @Override
    public final void write(Packet[] packets) {
        this.writable = false;
        TaskRunnable onDrain = new TaskRunnable(1, this);
        // A single-element array gives the encoder callbacks one shared, mutable count of the
        // packets still outstanding.
        int[] remaining = {packets.length};
        for (Packet packet : packets) {
            int state = this.readyState;
            // Stops encoding once readyState leaves 1 or 2, so the rest of the packets in the
            // batch are not sent.
            if (state != 1 && state != 2) break;
            PacketEncoder.encode(packet, false, new BlinkShape(this, remaining, onDrain, 23));
        }
    }

    public WebSocketClient(TransportOptions options) {
        super(options);
    }
}
