/*
 * Base for a connection manager that owns one socket controller, one HTTP client and one executor,
 * all created by subclass factories in the constructor. It also holds a ServiceConnectionManager
 * for connection status. Most public operations wrap their arguments in a block and hand it, with
 * a failure handler, to executor.b. The request blocks in this package cast the argument they
 * receive to a manager type and call getHttpClient or createSocketHandler on it. Static helpers
 * take the manager as their last argument and act directly on its socket or connection manager.
 * Incoming socket events and readiness changes arrive through onMessage and onStateChanged and are
 * likewise turned into executor blocks.
 */
package app.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.CompletionBlock;
import com.dorvano.client.application.ApplicationCallback;
import com.dorvano.client.dependencies.webrtc.CallbackBlock;
import com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.core.managers.AssistanceBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.KeyValuePair;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.http.FrontEndController;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.KeyedName;
import com.dorvano.network.socket.AssistanceMessageSender;
import com.dorvano.network.socket.ReceivedData;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketEventType;
import com.dorvano.network.socket.SocketManager2;
import com.dorvano.network.socket.SocketMessageListener;
import com.dorvano.network.socket.ObserverCallback;
import com.dorvano.network.socket.SocketStateListener;
import com.dorvano.network.utilities.DetailedConnectionState;
import com.dorvano.network.utilities.NetworkMarker;
import com.dorvano.network.utilities.NetworkObserver;
import com.dorvano.network.utilities.ServiceConnectionManager;
import com.dorvano.persistence.StringBlock;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import app.ui.callbacks.ActionBlock;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callback2.FlagCallback;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import agreement.CompanyAgreement;
import scheduling.DelayedExecutorTask;
import ui.UiFactory;
import app.device.MainThreadHandlers;

import java.lang.ref.WeakReference;
import java.util.Objects;

public abstract class NetworkManager extends BaseLoggable implements NetworkMarker, UiFactory, KeyedName, SocketStateListener, SocketMessageListener {

    private static final String TAG = "NetworkManager";

    /**
     * Each socket send in this package's request blocks calls this again on the manager instead of
     * reusing a handler.
     */
    public abstract SocketEmitter createSocketHandler();

    private final ServiceConnectionManager connectionManager;

    /**
     * Holds the owner through a WeakReference, so this field alone does not keep the owner from
     * being garbage-collected.
     */
    private final WeakReference<ExpertNetworkListener> ownerRef;

    private final Executor<NetworkManager> executor;
    private final FrontEndController httpClient;
    private final Uri uri;
    private final AbstractSocketController socket;

    /**
     * Construction order: the socket comes first and gets this manager as owner, then the
     * connection manager, the owner reference, the executor and the HTTP client. Observers are
     * registered last, after every final field is set.
     */
    public NetworkManager(Uri backendUri, ServerConnectionManager owner) {
        super();

        final AbstractSocketController provisionalSocket = this.createSocket(backendUri);
        provisionalSocket.setOwner(this);

        this.connectionManager = new ServiceConnectionManager(this);
        this.ownerRef = Utilities.r(owner);
        this.executor = this.createExecutor();
        this.httpClient = this.createHttpClient(backendUri);

        this.uri = backendUri;
        this.socket = provisionalSocket;

        provisionalSocket.addObserver(this);

        // Registers for both socket messages and socket readiness changes; finalize removes both
        // registrations.
        this.socket.getStateHandler().addObserver(this);
    }

    public final ExpertNetworkListener getOwner() {
        // The owner given to the constructor must also implement ExpertNetworkListener, or this
        // cast throws ClassCastException.
        return (ExpertNetworkListener) Utilities.p(this.ownerRef);
    }

    public final Executor getExecutor() {
        return this.executor;
    }

    public final FrontEndController getHttpClient() {
        return this.httpClient;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final AbstractSocketController getSocket() {
        return this.socket;
    }

    public final DetailedConnectionState getConnectionState() {
        return this.connectionManager.getStatus();
    }

    public final void addConnectionListener(NetworkObserver listener) {
        this.connectionManager.addListener(listener);
    }

    public final void removeConnectionListener(NetworkObserver listener) {
        this.connectionManager.removeListener(listener);
    }

    public final void connect(Blocks.SimpleCompletion callback) {
        final LogTagSupplier tag = this.getLogTag();
        AppLog.infoTagged(tag, "Connecting to the server.");

        // The ConnectFailureBlock is the failure handler given to executor.b, and it is also
        // passed into the o_2 block along with the tag and callback.
        final ConnectFailureBlock strictCallback = new ConnectFailureBlock(tag, callback, 1);
        this.executor.b(new com.google.firebase.messaging.o_2(9, tag, callback, strictCallback), strictCallback);
    }

    public final void disconnect(ApplicationCallback callback) {
        final LogTagSupplier tag = this.getLogTag();
        // Same shape as connect, with an ActionBlock (code 14) as the failure handler.
        final ActionBlock failureBlock = new ActionBlock(tag, 14, callback);
        this.executor.b(new com.google.firebase.messaging.o_2(8, tag, callback, failureBlock), failureBlock);
    }

    public static void connectSocket(Blocks.SimpleCompletion callback, NetworkManager manager) {
        final AbstractSocketController socket = manager.socket;
        // An already connected socket goes through reconnect, which answers false at once when the
        // socket is not ready and otherwise retries after 500 ms. A disconnected socket is
        // connected directly.
        if (socket.isConnected()) {
            manager.reconnect(callback);
            return;
        }
        socket.connect(callback);
    }

    public static void closeSocket(Blocks.SimpleCompletion callback, NetworkManager manager) {
        final AbstractSocketController socket = manager.socket;
        // A null callback throws NullPointerException here, before close is called.
        Objects.requireNonNull(callback);
        socket.close(new com.dorvano.client.layout.activities.DispatchBlock(6, callback));
    }

    public static void reconnectSocket(Blocks.SimpleCompletion callback, NetworkManager manager) {
        final AbstractSocketController socket = manager.getSocket();
        // Unlike connectSocket, this connects without looking at the socket's current state.
        socket.connect(callback);
    }

    public static void disconnectIfConnected(boolean force, NetworkManager manager) {
        // Acts only when force is false: a CONNECTED connection manager is then disconnected with
        // no completion. With force true, or in any other state, nothing happens.
        if (!force) {
            final ServiceConnectionManager connection = manager.connectionManager;
            if (connection.getStatus() == DetailedConnectionState.CONNECTED) {
                connection.disconnect(null);
            }
        }
    }

    public static void disconnectWithCallback(LogTagSupplier tag, ApplicationCallback callback, ActionBlock error, NetworkManager manager) {
        // The first handler logs the disconnect and then runs callback; error is the second
        // handler.
        manager.connectionManager.disconnect(new Blocks.SimpleCompletion(() -> {
            AppLog.infoTagged(tag, "Disconnected from the server.");
            callback.run();
        }, error));
    }

    public static void connectWithCallback(LogTagSupplier tag, Blocks.SimpleCompletion callback, ConnectFailureBlock error, NetworkManager manager) {
        // callback is wrapped in a ConnectionBlock with the tag, and error is passed unchanged.
        manager.connectionManager.connect(new Blocks.SimpleCompletion(new ConnectionBlock(tag, callback, 1), error));
    }

    public static void reconnectIfConnected(boolean isConnected, AbstractSocketController socket, NetworkManager manager) {
        // notifyFailure is called only when the flag and the socket both report connected.
        if (isConnected && socket.isConnected()) {
            manager.connectionManager.notifyFailure();
        }
    }

    public final void connectService(Blocks.SimpleCompletion callback) {
        AppLog.infoFor(this, "Service connecting.");
        final Executor<NetworkManager> executor = this.executor;
        final CompletionBlock block = new CompletionBlock(callback, 18);
        // The null check comes after the log and the block creation but before executor.b, so a
        // null callback throws NullPointerException and nothing is handed over. The three service
        // methods differ only in the CompletionBlock code: 18, 17 or 16.
        Objects.requireNonNull(callback);
        executor.b(block, new SimpleCompletionHandler(callback, 1));
    }

    public final void disconnectService(Blocks.SimpleCompletion callback) {
        AppLog.infoFor(this, "Service disconnecting.");
        final Executor<NetworkManager> executor = this.executor;
        final CompletionBlock block = new CompletionBlock(callback, 17);
        Objects.requireNonNull(callback);
        executor.b(block, new SimpleCompletionHandler(callback, 1));
    }

    public final void reconnectService(Blocks.SimpleCompletion callback) {
        AppLog.infoFor(this, "Service reconnecting.");
        final Executor<NetworkManager> executor = this.executor;
        final CompletionBlock block = new CompletionBlock(callback, 16);
        Objects.requireNonNull(callback);
        executor.b(block, new SimpleCompletionHandler(callback, 1));
    }

    public final void performWithBlock(String value, Blocks.Block block) {
        // performWithBlock and performWithCallback differ only in the ActionBlock code (16 or 15)
        // and in the callback type.
        this.executor.b(new ActionBlock(value, 16, block), Blocks.b(block));
    }

    public final void performWithCallback(String value, com.dorvano.client.layout.activities.DispatchBlock callback) {
        this.executor.b(new ActionBlock(value, 15, callback), Blocks.b(callback));
    }

    public final void submitString(String value) {
        // Passed with null in place of a failure handler.
        this.executor.b(new StringBlock(value, 12), null);
    }

    @Override
    public final void onClientAttached(AbstractSocketController client, boolean success) {
        // Also passed without a failure handler, carrying the attach result and the client.
        this.executor.b(new ObserverCallback(success, client), null);
    }

    public final void reconnect(Blocks.SimpleCompletion callback) {
        final AbstractSocketController socket = this.getSocket();
        // When the socket is not ready, callback.b receives false and nothing is scheduled.
        if (!socket.isReady()) {
            callback.b(false);
            return;
        }

        // Retry on the executor once the delay has elapsed.
        final Executor<NetworkManager> executor = this.executor;
        // For example, a call at time t runs DelayedExecutorTask (code 11) through
        // MainThreadHandlers at about t + 500 ms.
        MainThreadHandlers.runOnMainThreadWithDelay(new DelayedExecutorTask(executor, 11, callback), 500L);
    }

    @Override
    public final void finalize() throws Throwable {
        // Undoes both observer registrations made in the constructor, in reverse order, before
        // calling the superclass finalizer.
        final AbstractSocketController socket = this.socket;
        socket.getStateHandler().removeObserver(this);
        socket.removeObserver(this);
        super.finalize();
    }

    public final void requestExpertSession(String expertEmail, CompanyAgreement agreement, boolean shouldReplaceToHistory, Blocks.SimpleCompletion callback) {
        // TextUtils.isEmpty is true for both null and "", so either email yields a MISSING_DATA
        // error through callback.d, and nothing is passed to the executor.
        if (TextUtils.isEmpty(expertEmail)) {
            callback.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert email.", null), true);
        } else {
            final SimpleCompletionHandler strictCallback = new SimpleCompletionHandler(callback, 1);
            // A SimpleCompletionHandler (code 1) is the failure handler here and in the other
            // request methods; callback itself also goes into the CallbackDispatcher (code 7).
            this.executor.b(new CallbackDispatcher(expertEmail, agreement, shouldReplaceToHistory, callback, 7), strictCallback);
        }
    }

    public final void sendWithCompletion(ChatRoomMessage message, Blocks.SimpleCompletion callback) {
        final SimpleCompletionHandler strictCallback = new SimpleCompletionHandler(callback, 1);
        this.executor.b(new ActionBlock(message, 17, callback), strictCallback);
    }

    public final void setWebRtcEnabled(boolean isEnabled, Blocks.SimpleCompletion callback) {
        final SimpleCompletionHandler strictCallback = new SimpleCompletionHandler(callback, 1);
        this.executor.b(new CallbackBlock(isEnabled, callback), strictCallback);
    }

    public final void sendPayload(AssistanceOutgoingMessage message) {
        // Outgoing assistance messages are passed with no failure handler.
        this.executor.b(new AssistanceMessageSender(message), null);
    }

    public final void requestExpert(String expertEmail, Blocks.SimpleCompletion callback) {
        // Same empty-email check as requestExpertSession; a valid email goes into an
        // AssistanceBlock with code 2.
        if (TextUtils.isEmpty(expertEmail)) {
            callback.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert email.", null), true);
        } else {
            final SimpleCompletionHandler strictCallback = new SimpleCompletionHandler(callback, 1);

            this.executor.b(new AssistanceBlock(expertEmail, callback, 2), strictCallback);
        }
    }

    public final void requestStatusUpdate(boolean isAvailable, Blocks.SimpleCompletion callback) {
        final LogTagSupplier tag = this.getLogTag();
        final SimpleCompletionHandler safeCallback = new SimpleCompletionHandler(callback, 1);

        // The availability flag and the log tag travel in a PayloadTask with code 11.
        this.executor.b(new PayloadTask(isAvailable, tag, callback, 11), safeCallback);
    }

    /**
     * Payloads that parse to null are dropped without a task. ASSISTANCE_STARTED is forwarded only
     * when it is the customer form of the event. Translation settings are forwarded without a null check.
     * Unlisted event types are ignored.
     */
    @Override
    public void onMessage(SocketManager2 client, SocketEventType type, ReceivedData data) {
        if (type == SocketEventType.ASSISTANCE_MESSAGE_RECEIVED) {
            // Only the assistance-message event and the two chat-room message events pass the
            // socket message id on to their blocks.
            final String messageId = data.getMsgId();
            final AssistanceIncomingMessage message = data.getPayloadAs(AssistanceIncomingMessage.class);
            if (message != null) {
                this.executor.b(new ActionBlock(messageId, 18, message), null);
            }
        } else if (type == SocketEventType.ASSISTANCE_START_REQUESTED) {
            final AssistanceStartSessionData messageId = data.getPayloadAs(AssistanceStartSessionData.class);
            if (messageId != null) {
                this.executor.b(new SocketEventBlock(5, messageId), null);
            }
        } else if (type == SocketEventType.ASSISTANCE_STARTED) {
            final ErrorInfo messageId = data.getPayloadAs(ErrorInfo.class);
            if (messageId != null && messageId.customer) {
                this.executor.b(new SocketEventBlock(4, messageId), null);
            }
        } else if (type == SocketEventType.CHAT_ROOM_MESSAGE_RECEIVED) {
            final String messageId = data.getMsgId();
            final ChatRoomMessageReceivedData message = data.getPayloadAs(ChatRoomMessageReceivedData.class);
            if (message != null) {
                final Executor<NetworkManager> owner = this.executor;
                // The chat-room received and updated events hand the executor itself into the o_2
                // block (codes 7 and 6), along with the payload and the message id.
                owner.b(new com.google.firebase.messaging.o_2(7, message, messageId, owner), null);
            }
        } else if (type == SocketEventType.CHAT_ROOM_MESSAGE_UPDATED) {
            final String messageId = data.getMsgId();
            final KeyValuePair message = data.getPayloadAs(KeyValuePair.class);
            if (message != null) {
                final Executor<NetworkManager> owner = this.executor;
                owner.b(new com.google.firebase.messaging.o_2(6, message, messageId, owner), null);
            }
        } else if (type == SocketEventType.CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED) {
            final TranslationSettings message = data.getPayloadAs(TranslationSettings.class);
            this.executor.b(new SocketEventBlock(6, message), null);
        } else if (type == SocketEventType.KICKED) {
            // KICKED carries no payload; a DispatchBlock with code 3 is passed.
            this.executor.b(new DispatchBlock(3), null);
        }
    }

    @Override
    public final void onStateChanged(boolean isReady) {
        // Readiness changes reach the executor as a FlagCallback (code 22) holding this manager
        // and the flag, with no failure handler.
        this.executor.b(new FlagCallback(this, isReady, 22), null);
    }

    /**
     * The three factories are called from the NetworkManager constructor, before any subclass
     * field initializers run, so implementations must not rely on subclass instance fields.
     * createSocket also runs before the executor and the HTTP client exist.
     */
    public abstract Executor createExecutor();

    public abstract FrontEndController createHttpClient(Uri backendUri);

    public abstract AbstractSocketController createSocket(Uri backendUri);
}
