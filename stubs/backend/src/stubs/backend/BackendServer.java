// Stand-in for the app's backend, which can't be had: a small local server written from the client's own
// calls (HTTPS endpoints and socket.io namespaces /fecliio and /feopeio on one port). Not the real service.
package stubs.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.ResourceLeakDetector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Starts the stand-in on one port: HTTPS for the REST paths (fecli/, feope/, wsope/, workf/) and socket.io (Engine.IO
 * v3) under /socket.io/ for the namespaces /fecliio and /feopeio. The TLS key is a self-signed certificate for
 * localhost, made once with the JDK's keytool under the directory named by the system property backend.dir
 * (default target/backend); {@link #trustStore()} gives the trust store the app's JVM needs
 * (javax.net.ssl.trustStore, type PKCS12, password {@link #STORE_PASSWORD}).
 */
public final class BackendServer {

    public static final String STORE_PASSWORD = "changeit";

    private static SocketIOServer server;
    private static BackendState state;
    private static SocketEvents events;
    private static KeyManager[] keyManagers;
    private static SSLContext tls;

    private BackendServer() {}

    /** Arguments: none (port from backend.port), a port, or "keys" to only make the key and trust stores. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("keys")) {
            System.out.println(trustStore());
            return;
        }
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 443));
        System.out.println("Backend stand-in listening on https://localhost:" + server.getConfiguration().getPort()
                + " (trust store " + trustStore() + ")");
        Thread.currentThread().join();
    }

    /** Starts on the port of the system property backend.port, 443 by default (the app drops any port). */
    public static synchronized void start() {
        start(Integer.getInteger("backend.port", 443));
    }

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            trustStore();
            Configuration config = new Configuration();
            config.setHostname(System.getProperty("backend.host", "localhost"));
            config.setPort(port);
            config.setKeyStoreFormat("PKCS12");
            config.setKeyStore(new ByteArrayInputStream(Files.readAllBytes(keyStore().toPath())));
            config.setKeyStorePassword(STORE_PASSWORD);
            config.setSSLProtocol("TLS");
            config.setMaxHttpContentLength(32 * 1024 * 1024);
            config.setMaxFramePayloadLength(1024 * 1024);
            SocketConfig socketConfig = new SocketConfig();
            socketConfig.setReuseAddress(true);
            config.setSocketConfig(socketConfig);
            BackendState newState = new BackendState(new File(System.getProperty("backend.seed", "stubs/backend/seed.json")));
            SocketEvents newEvents = new SocketEvents(newState);
            // The server's own default pipeline, replaced below, leaves an unused timer that netty would report as a leak.
            ResourceLeakDetector.setLevel(ResourceLeakDetector.Level.DISABLED);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore())) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("SunX509");
            keyFactory.init(keys, STORE_PASSWORD.toCharArray());
            keyManagers = keyFactory.getKeyManagers();
            SocketIOServer newServer = new SocketIOServer(config);
            newServer.setPipelineFactory(new SocketIOChannelInitializer() {
                @Override
                protected void addSocketioHandlers(ChannelPipeline pipeline) {
                    super.addSocketioHandlers(pipeline);
                    // Plain HTTP requests outside /socket.io/ are answered here, before socket.io would refuse them.
                    pipeline.addBefore(AUTHORIZE_HANDLER, "backendHttp", new HttpEndpoints(newState, newEvents));
                }

                @Override
                protected void addSslHandler(ChannelPipeline pipeline) {
                    SSLEngine engine = tls().createSSLEngine();
                    engine.setUseClientMode(false);
                    pipeline.addLast(SSL_HANDLER, new SslHandler(engine));
                }
            });
            newEvents.register(newServer);
            newServer.start();
            server = newServer;
            state = newState;
            events = newEvents;
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in failed to start on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
            state = null;
            events = null;
        }
    }

    /**
     * Puts a signed-in expert into the stand-in's state, as a successful sign-in would; the stand-in itself refuses
     * every expert sign-in (invalid licence), so only a test's own call gets here. The expert's socket on /feopeio is
     * the one that sent logon with this email, else the open ones without a logon, else the next socket without a
     * logon that sends a command; it then gets queue_updated and profile_updated, as after a sign-in. Returns the
     * fields of the sign-in reply (company_code, numeriqid, webtoken, first_name ...), for the test to hand to the app.
     */
    public static synchronized Map<String, Object> signInExpert(String email) {
        if (state == null) {
            throw new IllegalStateException("Backend stand-in is not started");
        }
        synchronized (state) {
            Map<String, Object> reply = state.signInExpert(email);
            events.expertSignedIn(email);
            return reply;
        }
    }

    /**
     * Withdraws a signed-in expert's licence, as the backend does when it lapses; for a test's own call. It can only
     * refuse: the stand-in then refuses the expert's assistance starts (no licence) until a test signs the expert in
     * again.
     */
    public static synchronized void withdrawLicence(String email) {
        if (state == null) {
            throw new IllegalStateException("Backend stand-in is not started");
        }
        synchronized (state) {
            state.signedInExperts.remove(email.toLowerCase(Locale.ROOT));
        }
    }

    /** Lets every workflows token given so far expire, as their hour passing would; for a test's own call. */
    public static synchronized void expireJwtTokens() {
        if (state == null) {
            throw new IllegalStateException("Backend stand-in is not started");
        }
        synchronized (state) {
            state.jwtExpiries.replaceAll((token, expiry) -> 0L);
        }
    }

    /** The QR codes that the customers waiting in the company's queue entered it with; for a test's own look. */
    public static synchronized List<String> queuedQrCodes(String company) {
        if (state == null) {
            throw new IllegalStateException("Backend stand-in is not started");
        }
        synchronized (state) {
            List<String> codes = new ArrayList<>();
            for (BackendState.QueueEntry entry : state.queue) {
                if (entry.company.equals(company)) {
                    codes.add(entry.qrCode);
                }
            }
            return codes;
        }
    }

    /** The experts whose app shows the channel (entered, not exited yet); for a test's own look. */
    public static synchronized List<String> expertsInChannel(String channelId) {
        if (state == null) {
            throw new IllegalStateException("Backend stand-in is not started");
        }
        synchronized (state) {
            BackendState.Channel channel = state.channels.get(channelId);
            return channel == null ? new ArrayList<>() : new ArrayList<>(channel.present);
        }
    }

    /**
     * The TLS context of the first security provider that offers TLS now. Robolectric puts Conscrypt first (on each
     * test's setup, so possibly after start); the JDK's own TLS then fails to set up its EC groups, so the server's
     * connections take Conscrypt's TLS as the app's do.
     */
    private static synchronized SSLContext tls() {
        try {
            Provider first = SSLContext.getInstance("TLS").getProvider();
            if (tls == null || tls.getProvider() != first) {
                SSLContext context = SSLContext.getInstance("TLS", first);
                context.init(keyManagers, null, null);
                tls = context;
            }
            return tls;
        } catch (Exception e) {
            throw new IllegalStateException("No TLS for the backend stand-in", e);
        }
    }

    /** The PKCS12 trust store holding the stand-in's certificate, made on first use. */
    public static synchronized File trustStore() throws Exception {
        File trust = new File(storeDir(), "truststore.p12");
        if (!trust.isFile()) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore())) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            Certificate certificate = keys.getCertificate("backend");
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("backend", certificate);
            try (FileOutputStream out = new FileOutputStream(trust)) {
                trusted.store(out, STORE_PASSWORD.toCharArray());
            }
        }
        return trust;
    }

    /** The PKCS12 key store with the self-signed key for localhost, made with keytool on first use. */
    public static synchronized File keyStore() throws Exception {
        File keys = new File(storeDir(), "keystore.p12");
        if (!keys.isFile()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .inheritIO().start();
            if (process.waitFor() != 0 || !keys.isFile()) {
                throw new IllegalStateException("keytool could not make " + keys);
            }
        }
        return keys;
    }

    private static File storeDir() {
        File dir = new File(System.getProperty("backend.dir", "target/backend"));
        dir.mkdirs();
        return dir;
    }
}
