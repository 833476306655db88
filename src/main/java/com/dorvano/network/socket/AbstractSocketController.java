/*
 * Owns one socket.io session to a fixed server URI, driven by a switch machine that starts in
 * state 0 and gets event 2 from connect(completion) and event 1 from close. The no-argument
 * connect builds options and a normalized URI, opens the session, attaches lifecycle listeners and
 * one forwarding listener per application event, and arms a timeout. Application handlers are kept
 * per event name, and dispatch passes each one to its state handler's observers. A single pending
 * completion, tagged 1 by disconnect paths and 2 by open-failure paths, is settled once by
 * completePending, while listenerTokens records every attached listener so reset can detach them.
 */
package com.dorvano.network.socket;

import android.net.Uri;
import android.os.CountDownTimer;

import com.dorvano.assistance.CompletionBlock;
import com.dorvano.roots.BaseApplication;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.roots.BaseLoggable;
import com.dorvano.client.application.ConstantsHolder;
import com.syvonia.jfkit.core.SwitchMachine;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import app.callback2.CallbackRunnable;
import app.callback2.FlagCallback;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callbacks.AppLog;
import app.auth.NetworkManager;
import tasks.MainThreadTask;
import app.device.MainThreadHandlers;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public abstract class AbstractSocketController extends BaseLoggable implements SocketCallback {

    public final boolean autoReconnect = true;

    /**
     * matches() must cover the whole string, so this unparenthesized alternation accepts exactly
     * "http" or "ws", and the next pattern accepts exactly "https" or "wss".
     */
    private static final Pattern HTTP_PATTERN = Pattern.compile("^http|ws$");
    private static final Pattern HTTPS_PATTERN = Pattern.compile("^(http|ws)s$");

    private final SwitchMachine machine;
    private final SocketStateObserver delegate;
    private final Observers<SocketStateListener> observers = new Observers<>();
    /**
     * Held weakly so the controller does not keep its owner alive; getOwner reads through it.
     */
    private WeakReference<KeyedName> ownerRef;

    /**
     * Each lazy gets this controller as its parameter and builds its value with the subclass
     * factory, so subclasses choose the concrete emitter and state handler.
     */
    private final ParameterizedLazy<SocketEmitter, AbstractSocketController> handlerLazy = ParameterizedLazy.c(object -> object.createHandler());
    private final ParameterizedLazy<SocketManager2, AbstractSocketController> stateHandlerLazy = ParameterizedLazy.c(object -> object.createStateHandler());

    public final Uri serverUri;

    private boolean connected;
    private boolean ready;
    private Socket session;
    private IO.Options sessionOptions;
    /**
     * Set when the server ended the session or reconnection gave up; closeSocket then skips
     * disconnecting, and reset clears it.
     */
    private boolean serverDisconnected;

    /**
     * 0 means nothing is pending; 1 and 2 tag the callback so completePending can match it.
     */
    private int pendingKind = 0;
    private Blocks.SimpleCompletionBlock pendingCallback;

    /**
     * Negative values are clamped to 0 when connect builds the options.
     */
    public int reconnectAttempts;
    /**
     * In seconds; connect uses it both for the session timeout and for the connection timer, and
     * -1 skips that timer.
     */
    private int timeoutSeconds = 10;
    private CountDownTimer timeoutTimer;

    /**
     * Maps an event name to its handlers and is guarded by locking the map itself; when both locks
     * are needed, this one is taken before listenerTokens.
     */
    private final Map<String, List<Blocks.BlockWithOptionalArray<Object>>> listeners = new HashMap<>();
    /**
     * Identity keys keep distinct listener objects apart even if they are equal; each entry maps a
     * listener attached to the session to its event name.
     */
    private final Map<Emitter.Listener, String> listenerTokens = new IdentityHashMap<>();

    /**
     * The delegate is created first because it needs this controller and is passed into the
     * machine's constructor.
     */
    public AbstractSocketController(Uri serverUri) {
        SocketStateObserver delegate = new SocketStateObserver(this);
        this.serverUri = serverUri;
        this.machine = new SwitchMachine(0, delegate);
        this.delegate = delegate;
    }

    /**
     * For example, event "ping" with arguments {1} gives "event = 'ping'; data = '[1]'", and null
     * or empty arguments give just "event = 'ping'".
     */
    public static String formatEvent(String event, Object[] arguments) {
        return String.format(Locale.US, "event = '%s'%s", event, arguments != null && arguments.length > 0 ? "; data = '" + Arrays.toString(arguments) + "'" : "");
    }

    /**
     * Clearing the field after cancelling means a second call does nothing.
     */
    public static void cancelTimer(AbstractSocketController controller) {
        CountDownTimer timer = controller.timeoutTimer;

        if (timer != null) {
            timer.cancel();
            controller.timeoutTimer = null;
        }
    }

    /**
     * The reason block turns the event arguments into the reason text. A pending close (kind 1) is
     * settled as successful. The reason "io server disconnect" means the server ended the session,
     * which the socket.io client does not retry by itself, so the controller records it and closes
     * through the machine.
     */
    public static void onDisconnected(AbstractSocketController controller, CompositeBlock reason, Object[] arguments) {
        String value = (String) reason.callWithArgs(arguments);

        AppLog.infoTagged(controller, String.format(Locale.US, "Disconnected. [reason = '%s']", value));
        controller.completePending(1, true, null);

        if (value.equals("io server disconnect")) {
            controller.serverDisconnected = true;
            controller.close(null);
        }
    }

    /**
     * Records the server side as gone so a later closeSocket settles the pending close without
     * disconnecting, fails any pending open (kind 2) with SOCKET_OPEN_FAILED, then closes through
     * the machine.
     */
    public static void onReconnectFailed(AbstractSocketController controller) {
        AppLog.warnTagged(controller, "Failed to reconnect.");

        controller.serverDisconnected = true;
        controller.completePending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "The socket failed to reconnect.", null));
        controller.close(null);
    }

    /**
     * Converts seconds to milliseconds (10 gives 10000), stores the timer so cancelTimer can stop
     * it, and starts it; the timer callback reaches the controller only through the weak
     * reference.
     */
    public static void startTimer(AbstractSocketController controller, int timeout, WeakReference weakClient) {
        (controller.timeoutTimer = Timers.b((timeout * 1000), new com.dorvano.client.layout.fragments.customer.FragmentCallbacks(weakClient, 9))).start();
    }

    /**
     * These static setters let helper classes arm a pending completion, which completePending
     * later matches by kind.
     */
    public static void setPendingKind(AbstractSocketController controller, int kind) {
        controller.pendingKind = kind;
    }

    public static void setPendingCallback(AbstractSocketController controller, Blocks.SimpleCompletionBlock callback) {
        controller.pendingCallback = callback;
    }

    /**
     * Only the first handler for an event attaches a forwarding listener, and only if a session
     * exists; later handlers share it, and connect attaches one per stored event when it creates
     * the session.
     */
    public final void addListener(String event, SocketEventHandler handler) {
        synchronized (listeners) {
            List<Blocks.BlockWithOptionalArray<Object>> list = listeners.get(event);

            if (list == null) {
                list = new ArrayList<>();

                Socket session = this.session;
                if (session != null) {
                    registerListener(session, event, new MethodInvoker(this, event, 0));
                }
            }

            list.add(handler);
            // A freshly created list is stored here; for an existing list this puts back the same
            // object.
            listeners.put(event, list);
        }
    }

    public final void addObserver(SocketStateListener observer) {
        observers.g(observer);
    }

    /**
     * Any pending open (kind 2) fails before the machine receives close event 1; the callback is
     * wrapped only when one is given.
     */
    public final void close(DispatchBlock callback) {
        completePending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "The socket is closing.", null));
        this.machine.m(1, null, callback == null ? null : new DialogCallback(callback));
    }

    /**
     * The callback is taken and cleared under the monitor so it runs at most once, and it runs
     * after the lock is released so it can call back into the controller. A different kind leaves
     * it in place: with kind 2 pending, completePending(1, ...) does nothing.
     */
    public final void completePending(int kind, boolean success, Error error) {
        Blocks.SimpleCompletionBlock callback;

        synchronized (this) {
            if (pendingKind == kind) {
                callback = pendingCallback;
                pendingKind = 0;
                pendingCallback = null;
            } else {
                callback = null;
            }
        }

        if (callback != null) {
            callback.h(error, success);
        }
    }

    /**
     * Sends event 2 to the machine; a null completion is passed on as null.
     */
    public final void connect(Blocks.SimpleCompletion completion) {
        this.machine.m(2, null, completion == null ? null : new CompletionBlock(completion, 7));
    }

    /**
     * After a server-side end there is nothing to disconnect, so a pending close (kind 1) is just
     * settled. Otherwise the connection state is read before disconnect: a session that was not
     * connected gets no disconnect event from the socket.io client, so its pending close is
     * settled here; for a connected one it is left pending.
     */
    public final void closeSocket() {
        if (serverDisconnected) {
            completePending(1, true, null);
        } else {
            Socket session = this.session;

            if (session != null) {
                boolean connected = session.connected();

                session.disconnect();

                if (!connected) {
                    completePending(1, true, null);
                }
            }
        }
    }

    /*
     * Management.
     */

    public abstract SocketEmitter createHandler();

    public abstract SocketManager2 createStateHandler();

    /**
     * Posts a main-thread task, disconnects while the session's listeners are still attached, and
     * then reset detaches them and forgets the session. Without a session only the disconnect is
     * skipped.
     */
    public final void resetSocket() {
        MainThreadHandlers.runOnMainThread(new MainThreadTask(22, this));

        Socket session = this.session;

        if (session != null) {
            session.disconnect();
        }

        reset();
    }

    /*
     * Networking.
     */

    public final void emit(Object value, String event) {
        // A null value is sent with no arguments and anything else as a single argument; without a
        // session nothing is sent or logged.
        Object[] data = value == null ? null : new Object[]{value};
        Socket session = this.session;

        if (session == null) {
            return;
        }

        session.emit(event, data == null ? new Object[0] : data);
        AppLog.debugTagged(this, String.format(Locale.US, "Event sent. [%s]", formatEvent(event, data)));
    }

    public final KeyedName getOwner() {
        return (KeyedName) Utilities.p(ownerRef);
    }

    public final SocketEmitter getHandler() {
        return handlerLazy.a(this);
    }

    public final SocketManager2 getStateHandler() {
        return stateHandlerLazy.a(this);
    }

    /**
     * The handler list is copied under the lock so handlers run without holding it, and additions
     * or removals during dispatch do not disturb the loop. Handlers whose state manager is null
     * are skipped, and the others are posted to that manager's observers with the event arguments.
     */
    public final void dispatch(String event, Object[] arguments) {
        List<Blocks.BlockWithOptionalArray<Object>> handlers;

        synchronized (listeners) {
            handlers = listeners.get(event);

            if (handlers != null) {
                handlers = new ArrayList<>(handlers);
            }
        }

        int handled = 0;
        if (handlers != null && !handlers.isEmpty()) {
            handled = 1;
        }

        AppLog.debugTagged(this, String.format(Locale.US, "%s received. [%s]", handled > 0 ? "Event" : "Unhandled event", formatEvent(event, arguments)));

        if (handled > 0) {
            for (Blocks.BlockWithOptionalArray<Object> handler : handlers) {
                // addListener stores only SocketEventHandler instances, so this cast holds for
                // every entry.
                SocketEventHandler eventHandler = (SocketEventHandler) handler;
                SocketManager2 stateHandler = eventHandler.getManager();

                if (stateHandler != null) {
                    SocketManager2.getObservers(stateHandler).e(new ChatMessageCallback(0, eventHandler, stateHandler, arguments), true);
                }
            }
        }
    }

    public final synchronized boolean isConnected() {
        return connected;
    }

    public final synchronized boolean isReady() {
        return ready;
    }

    /**
     * For example, with 5 reconnection attempts allowed, attempt 2 gives " [attempts = 2/5]"; with
     * no options or a maximum of 0 it gives "".
     */
    public final String formatAttempts(int attempt) {
        IO.Options options = this.sessionOptions;

        int max = options == null ? 0 : options.reconnectionAttempts;

        return max > 0 ? String.format(Locale.US, " [attempts = %d/%d]", attempt, max) : "";
    }

    /*
     * Setup.
     */

    public final void setOwner(NetworkManager owner) {
        ownerRef = Utilities.r(owner);
    }

    /**
     * Observers hear only real changes, so setting the same value twice notifies once; the notice
     * is issued while this monitor is held.
     */
    public final synchronized void setConnected(boolean connected) {
        if (this.connected != connected) {
            this.connected = connected;

            observers.e(new FlagCallback(this, connected, 10), true);
        }
    }

    /**
     * Follows the same change-only rule as setConnected; reset uses it to drop readiness.
     */
    public final synchronized void setReady(boolean ready) {
        if (this.ready != ready) {
            this.ready = ready;

            observers.e(new ObserverCallback(this, ready), true);
        }
    }

    /*
     * Connection lifecycle.
     */

    public final void connect() {
        // Android's Uri is first converted to java.net.URI; if that fails, a pending open (kind 2)
        // fails with the cause and no session is created.
        URI requestUri;
        try {
            requestUri = new URI(serverUri.toString());
        } catch (URISyntaxException e) {
            String message = "Failed to convert server 'Uri' type to 'URI' type.";
            completePending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, message, e));

            return;
        }

        /*
         * Connection parameters.
         */

        int reconnectAttempts = this.reconnectAttempts;
        int timeoutSeconds;
        synchronized (this) {
            timeoutSeconds = this.timeoutSeconds;
        }

        IO.Options options = new IO.Options();
        options.timeout = 20000L;
        options.forceNew = true;
        // Negative attempt counts become 0.
        options.reconnectionAttempts = Math.max(reconnectAttempts, 0);
        // Seconds become milliseconds, so 10 gives 10000, and zero or negative gives -1; this is
        // the timeout the session receives.
        options.timeout = timeoutSeconds > 0 ? timeoutSeconds * 1000 : -1;

        ConstantsHolder.getConstants();
        BaseApplication.getInstance();
        // Transports are offered websocket first, then polling.
        options.transports = new String[] {"websocket", "polling"};

        /*
         * Connection resources.
         */

        // URI parameters.
        String scheme = requestUri.getScheme();
        // String.matches spans the whole string, so only http, https, ws and wss pass; a missing
        // or different scheme becomes https.
        if (scheme == null || !scheme.matches("^https?|wss?$")) {
            scheme = "https";
        }

        // Because the scheme is already normalized, a missing port always gets a default: 80 for
        // http or ws, 443 for https or wss.
        int port = requestUri.getPort();
        if (port == -1) {
            if (HTTP_PATTERN.matcher(scheme).matches()) {
                port = 80;
            } else if (HTTPS_PATTERN.matcher(scheme).matches()) {
                port = 443;
            }
        }

        // An empty path becomes the root path.
        String path = requestUri.getRawPath();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        String userInfo = requestUri.getRawUserInfo();
        String query = requestUri.getRawQuery();
        String fragment = requestUri.getRawFragment();

        try {
            requestUri = new URI(scheme + "://" + (userInfo != null ? userInfo + "@" : "") + requestUri.getHost() + (port != -1 ? ":" + port : "") + path + (query != null ? "?" + query : "") + (fragment != null ? "#" + fragment : ""));
        } catch (URISyntaxException e) {
            // Unlike the first conversion, a failure here is rethrown unchecked instead of
            // settling the pending open.
            throw new RuntimeException(e);
        }

        // Managed socket: forceNew always gives a fresh Manager, and the URL query is used only when
        // the options carry none of their own; the namespace is the URL path.
        Socket session = IO.socket(requestUri, options);

        // Stored before any listener is attached, so from now on addListener attaches to this
        // session and formatAttempts reads these options.
        this.session = session;
        this.sessionOptions = options;

        /*
         * Connection callbacks.
         */

        // Callback arguments.
        CompositeBlock errorBlock = new CompositeBlock(new NoSuchElementException(), 9, Exception.class);
        CompositeBlock intBlock = new CompositeBlock(-1, 9, Integer.class);
        CompositeBlock llBlock = new CompositeBlock(-1L, 9, Long.class);
        CompositeBlock strBlock = new CompositeBlock("", 9, String.class);

        // Connection callbacks.
        registerListener(session, "connect", new ConnectionCallback(this, 1));
        registerListener(session, "connect_error", new ReconnectionCallback(this, errorBlock, 4));
        registerListener(session, "connect_timeout", new ReconnectionCallback(this, llBlock, 5));
        registerListener(session, "connecting", new ConnectionCallback(this, 2));
        registerListener(session, "disconnect", new ReconnectionCallback(this, strBlock, 6));
        registerListener(session, "error", new ReconnectionCallback(this, errorBlock, 7));

        registerListener(session, "reconnect", new ReconnectionCallback(this, intBlock, 0));
        registerListener(session, "reconnect_attempt", new ReconnectionCallback(this, intBlock, 1));
        registerListener(session, "reconnect_error", new ReconnectionCallback(this, errorBlock, 2));
        registerListener(session, "reconnect_failed", new ConnectionCallback(this, 0));
        registerListener(session, "reconnecting", new ReconnectionCallback(this, intBlock, 3));

        // Application event callbacks.
        synchronized (listeners) {
            // Attaches a forwarding listener for each event that already has handlers; holding the
            // lock keeps addListener from adding an event that would be missed or attached twice.
            for (String event : listeners.keySet()) {
                registerListener(session, event, new MethodInvoker(this, event, 1));
            }
        }

        /*
         * Connection code.
         */

        session.connect();

        // Connection timeout.
        int connectionTimeout;
        synchronized (this) {
            connectionTimeout = this.timeoutSeconds;
        }
        // A value of -1 skips the timer.
        if (connectionTimeout != -1) {
            WeakReference<AbstractSocketController> weakClient = new WeakReference<>(this);
            // The timer is started from the main thread, and the task gets only a weak reference
            // so the pending timer does not keep the controller alive.
            MainThreadHandlers.runOnMainThread(new CallbackRunnable(this, connectionTimeout, weakClient, 1));
        }
    }

    /**
     * Each listener is recorded with its event before it is attached, so reset and removeListener
     * can find it; attaching the same listener object to a second event keeps only the later event
     * in the record.
     */
    public final void registerListener(Socket session, String event, Emitter.Listener listener) {
        synchronized (listenerTokens) {
            listenerTokens.put(listener, event);
            session.on(event, listener);
        }
    }

    /**
     * The forwarding listener on the session is detached when the last handler of its event is
     * removed.
     */
    public final void removeListener(String event, Blocks.BlockWithOptionalArray listener) {
        // Handlers are matched by equality. Only the forwarding listeners (MethodInvoker) of the
        // emptied event are detached, and lifecycle listeners stay; the iterator's own remove
        // keeps the loop valid while entries are dropped.
        synchronized (listeners) {
            List<Blocks.BlockWithOptionalArray<Object>> handlers = listeners.get(event);

            if (handlers != null && handlers.remove(listener)) {
                if (handlers.isEmpty()) {
                    listeners.remove(event);

                    Socket session = this.session;
                    if (session != null) {
                        synchronized (listenerTokens) {
                            Iterator<Map.Entry<Emitter.Listener, String>> iterator = listenerTokens.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Emitter.Listener, String> entry = iterator.next();
                                if (entry.getKey() instanceof MethodInvoker && event.equals(entry.getValue())) {
                                    session.off(event, entry.getKey());
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void removeObserver(SocketStateListener observer) {
        observers.h(observer);
    }

    /**
     * Every recorded listener is detached and the record cleared; readiness drops, the server-side
     * flag clears, and the session and options are forgotten before the next connect. Without a
     * session the record is left as it is.
     */
    public final void reset() {
        Emitter session = this.session;

        if (session != null) {
            synchronized (listenerTokens) {
                for (Map.Entry<Emitter.Listener, String> entry : listenerTokens.entrySet()) {
                    session.off(entry.getValue(), entry.getKey());
                }

                listenerTokens.clear();
            }
        }

        setReady(false);
        serverDisconnected = false;
        this.session = null;
        this.sessionOptions = null;

        AppLog.debugTagged(this, "Reset.");
    }
}
