/*
 * Base of the app's connection to its assistance server. It owns the network client with its
 * online-state tracker, a one-lane connect queue, an executor supplied by the subclass, an
 * observer list, and weak references to a listener and an RTC delegate. The constructor gets all
 * of these from subclass factories, then links the config to background-state changes and the
 * state to client connection events. Most public calls wrap their work in blocks and submit them
 * to the executor or a queue. The client and state can be swapped at runtime, and incoming
 * assistance messages are buffered until a delegate is set.
 */
package com.dorvano.core.managers;

import app.auth.ExpertNetworkListener;
import app.auth.NetworkManager;
import app.callback2.FlagCallback;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;
import app.dispatch.DispatchTask;
import app.dispatch.InvitationCallback;
import app.push.PushRegistration;
import app.rtc.RtcClient;
import ui.UiFactory;
import agreement.CompanyAgreement;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.layout.activities.DispatchBlock2;
import com.dorvano.client.layout.activities.ExpertSignInBlock;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.Peer;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class ServerConnectionManager extends BaseLoggable
        implements ExpertNetworkListener
{

    /**
     * Comes from createExecutor; most public calls submit block pairs here instead of acting on
     * the caller's thread.
     */
    private final Executor<ServerConnectionManager> executor;
    private final Observers<ManagerObserver> observers;
    private final ChatObserver config;
    /**
     * Holds incoming messages while no delegate is set. The list also serves as the lock for
     * delegateRef, so queueing, draining and delegate changes never interleave.
     */
    private final List<AssistanceIncomingMessage> pendingMessages =
            new ArrayList<>();
    /**
     * Created with 1 and a name made of the log tag prefix plus ".connect"; runAsyncOperation and
     * runSecondaryOperation add their operations here.
     */
    protected final OperationQueue operationQueue;
    protected boolean active;
    boolean multimediaAccepted;
    /**
     * Weak, so the manager does not keep its listener alive, and the owner of the listener must
     * hold it strongly.
     */
    private WeakReference<ManagerListener2> listenerRef;
    /**
     * client and state are guarded by the instance lock, and replaceNetworkManager replaces them
     * as a pair.
     */
    private NetworkManager client;
    private ObservableOnlineState state;
    /**
     * Guarded by pendingMessages rather than by the instance lock.
     */
    private WeakReference<RtcClient> delegateRef;
    /**
     * Non-null while push notifications are set up, and guarded by the instance lock.
     */
    private PushRegistration pushRegistration;
    private boolean pushEnabled;

    public ServerConnectionManager()
    {
        // The factory overrides run here, inside the superclass constructor and before any
        // subclass field initializer, so they must not rely on subclass fields.
        ChatObserver config = createConfig();

        NetworkManager client = createClient(getDefaultServerUri());

        ObservableOnlineState state = createOnlineState();

        this.config = config;
        this.operationQueue = OperationQueue.n(1,
                getLogTagPrefix().concat(".connect"));
        this.executor = createExecutor();
        this.client = client;
        this.state = state;
        this.observers = createObservers();

        // Registering the state as the client's connection listener links online changes to this
        // client; replaceNetworkManager undoes and redoes this link.
        BackgroundStateMonitor.getInstance().addListener(config);
        client.addConnectionListener(state);
    }

    public static Uri getServerUri()
    {
        int state = PersistenceHelper.DEFAULT_STATE;
        String host = StorageManager.getString("settings.server_host");
        // A missing or empty stored host means there is no override, and getDefaultServerUri then
        // falls back to ApiEndpoints.CLIENT_URL.
        if (TextUtils.isEmpty(host))
            return null;

        Uri.Builder builder;
        if (host.contains("://"))
            builder = Uri.parse(host).buildUpon();
        else
            builder = new Uri.Builder().authority(host);

        builder.scheme("https");
        return builder.build();
    }

    public static Uri getDefaultServerUri()
    {
        Uri uri = getServerUri();
        return uri == null ? ApiEndpoints.CLIENT_URL : uri;
    }

    public static void replaceNetworkManager(ServerConnectionManager manager)
    {
        AppLog.infoTagged(manager, "Replacing network manager.");

        // The online flag is read from the old state before the swap, so that a difference can be
        // reported once the new state is in place.
        boolean online = manager.isOnline();

        NetworkManager oldClient = manager.getClient();
        ObservableOnlineState oldState;

        ObservableOnlineState state;
        Uri uri;
        NetworkManager client;

        synchronized (manager)
        {
            oldState = manager.state;
        }

        // The old state is detached first, so the old client can no longer change it after the
        // swap.
        oldClient.removeConnectionListener(oldState);

        uri = getDefaultServerUri();
        client = manager.createClient(uri);
        state = manager.createOnlineState();

        // Each assignment takes the instance lock, the same lock that getClient and isOnline use
        // when they read these fields.
        synchronized (manager)
        {
            manager.client = client;
        }

        synchronized (manager)
        {
            manager.state = state;
        }

        client.addConnectionListener(state);

        // For example, if the old state was online and the new one starts offline,
        // updateOnlineState(false) is queued; when the values are equal, nothing is queued.
        boolean newOnline = manager.isOnline();
        if (newOnline != online)
            manager.updateOnlineState(newOnline);
    }

    public static void openSession(NetworkManager client, String userCode,
                                   AssistanceStartSessionData start, ServerConnectionManager manager)
    {
        LogTagSupplier logTag = manager.getLogTag();
        Executor executor = manager.executor;

        // Both blocks capture the manager's executor, the client, the user code and the log tag,
        // so they run later against the client given here.
        ChatChannelBlock callback =
                new ChatChannelBlock(executor, client, userCode, logTag, 1);
        ServerHostBlock2 fallback =
                new ServerHostBlock2(executor, client, userCode, logTag);

        Observers.NotificationBlock old;

        CompanyAgreement agreement = start.session;
        // When the start data has a company agreement, the notification carries it; otherwise an
        // InvitationCallback is used. Either way the notification is sent on the main thread
        // inside a DispatchTask.
        if (agreement != null)
        {
            old = new ChatChannelBlock(manager, agreement, callback, fallback);
        } else
            old = new InvitationCallback(15, manager, callback, fallback);

        MainThreadHandlers.runOnMainThread(new DispatchTask(manager, 21, old));
    }

    public static void runAsyncOperation(Blocks.SimpleCompletion completion,
                                         ServerConnectionManager manager)
    {
        OperationQueue queue = manager.operationQueue;
        // The hook is created first and filled with the operation afterwards, so the success and
        // failure blocks built before the operation can still reach it.
        Hook retn = new Hook();
        CompletionBlock successBlock =
                new CompletionBlock(retn, completion, 1);
        OperationFailureHandler failureBlock =
                new OperationFailureHandler(retn, completion, 0);

        Executor executor = manager.executor;

        Operation next =
                new AsynchronousBlockOperation(new SwitchedBlock(10,
                        executor, successBlock, failureBlock));
        retn.b(next);
        // An ActionBlock holding the same hook and failure block is registered on the operation
        // through r before the operation is queued.
        next.r(new ActionBlock(retn, 10, failureBlock));

        queue.d(next, false);
    }

    /**
     * Same shape as runAsyncOperation; only the variant numbers given to CompletionBlock,
     * OperationFailureHandler, SwitchedBlock and ActionBlock differ.
     */
    public static void runSecondaryOperation(Blocks.SimpleCompletion completion,
                                             ServerConnectionManager manager)
    {
        OperationQueue queue = manager.operationQueue;
        Hook retn = new Hook();
        CompletionBlock successBlock =
                new CompletionBlock(retn, completion, 2);
        OperationFailureHandler failureBlock =
                new OperationFailureHandler(retn, completion, 1);

        Executor executor = manager.executor;

        Operation next =
                new AsynchronousBlockOperation(new SwitchedBlock(11,
                        executor, successBlock, failureBlock));
        retn.b(next);
        next.r(new ActionBlock(retn, 12, failureBlock));

        queue.d(next, false);
    }

    public static void notifyDelegate(ServerConnectionManager manager,
                                      Observers.NotificationBlock notification)
    {
        // The listener itself is passed as the notification's value, and the notification is
        // dropped when no listener is held.
        ManagerListener2 listener = (ManagerListener2) Utilities.p(manager.listenerRef);
        if (listener != null)
            notification.a_4(listener);
    }

    public static void switchServerHost(String host, Blocks.SimpleCompletion completion,
                                        ServerConnectionManager manager)
    {
        NetworkManager client = manager.getClient();

        Uri uri = client.getUri();
        String currentHost = uri.getHost();

        // A null host stands for the default server. If the resolved host equals the client's
        // current host, the completion gets true at once and no operations are queued; for
        // example, null while the client is on the default host.
        String newHost = host == null ? getDefaultServerUri().getHost() : host;
        if (Objects.equals(currentHost, newHost))
        {
            completion.b(true);
            return;
        }

        Hook slot = new Hook();

        List<Operation> children = new ArrayList<>();

        // An empty host (null or "") adds one ClientTaskBlock step. A host equal to the default
        // host adds no extra step. Any other host adds a resolution step and then a
        // ServerHostBlock2 step, and the two share slot and hook.
        if (TextUtils.isEmpty(host))
        {
            LogTagSupplier logTag = manager.getLogTag();

            children.add(new BlockOperation(new ClientTaskBlock(0, logTag)));
        } else if (!Objects.equals(getDefaultServerUri().getHost(), host))
        {
            // A custom host has to be resolved before the session checks run.
            Hook hook = new Hook();

            Hook completed = new Hook();
            LogTagSupplier logTag = manager.getLogTag();
            Operation next = new AsynchronousBlockOperation(new
                    DispatchBlock2(logTag, host, hook, slot, completed, 8));
            next.r(new HookCompletionBlock(completed, 0));
            completed.b(next);
            children.add(next);

            LogTagSupplier logTag2 = manager.getLogTag();
            children.add(new BlockOperation(new ServerHostBlock2(slot,
                    hook, logTag2, host)));
        }

        // This hook starts as TRUE and is shared by both session checks that follow.
        Hook currentHost2 = new Hook(Boolean.TRUE);

        Executor executor = manager.executor;

        Hook completed = new Hook();
        LogTagSupplier logTag = manager.getLogTag();

        // Each asynchronous step keeps its own operation in a hook and registers a
        // HookCompletionBlock on it, which follows the same pattern as the resolution step above.
        Operation next =
                new AsynchronousBlockOperation(new SessionCheckBlock(slot,
                        currentHost2, completed, executor, logTag, 0));
        next.r(new HookCompletionBlock(completed, 1));
        completed.b(next);
        children.add(next);

        Executor executor2 = manager.executor;
        Hook completed2 = new Hook();
        LogTagSupplier logTag2 = manager.getLogTag();
        Operation next2 = new AsynchronousBlockOperation(new
                SessionCheckBlock(completed2, slot, currentHost2, executor2, logTag2, 1));
        next2.r(new HookCompletionBlock(completed2, 2));
        completed2.b(next2);
        children.add(next2);

        Executor executor3 = manager.executor;
        // The last two steps act on slot: an ActionBlock on the executor, then the CompletionBlock
        // that reports to the caller's completion.
        children.add(new BlockOperation(new ActionBlock(slot, 11, executor3)));
        children.add(new BlockOperation(new CompletionBlock(slot, completion, 0)));

        // The whole ordered list is passed to Operation.e before any of it is queued, so the steps
        // are set up together as one chain.
        Operation.e(children);

        // These steps go to the queue returned by OperationQueue.h, not to the manager's own
        // connect queue.
        OperationQueue queue = OperationQueue.h();
        queue.f(children, false);
    }

    public final void addObserver(ManagerObserver observer)
    {
        observers.g(observer);
    }

    public final void connectToHost(String host, Blocks.SimpleCompletion completion)
    {
        // The host may be null, and it goes unchanged to AssistanceBlock along with the caller's
        // completion.
        executor.b(new AssistanceBlock(host, completion, 1), new
                SimpleCompletionHandler(completion, 1));
    }

    public final void connectToServer(Blocks.SimpleCompletion completion)
    {
        Executor<ServerConnectionManager> executor = this.executor;
        // The caller's completion is reached only through these two wrappers: ExecutorTaskBlock on
        // the manager's executor and a SimpleCompletionHandler.
        Blocks.SimpleCompletion connectionCompletion = new Blocks.SimpleCompletion(new
                ExecutorTaskBlock(executor, completion, 0), new SimpleCompletionHandler(completion, 1));

        Uri uri = getServerUri();
        // Passes null when no host override is stored.
        String host = uri == null ? null : uri.getHost();
        connectToHost(host, connectionCompletion);
    }

    public final void disconnect(Blocks.SimpleCompletion completion)
    {
        executor.b(new SimpleCompletionHandler(completion, 2),
                new SimpleCompletionHandler(completion, 1));
    }

    public abstract ChatObserver createConfig();

    public abstract Executor createExecutor();

    public abstract NetworkManager createClient(Uri defaultServerUri);

    public abstract ObservableOnlineState createOnlineState();

    public abstract Observers createObservers();

    public abstract UiFactory getLayoutFactory();

    public abstract void onStartup();

    public abstract void onShutdown();

    public abstract void onLogin(Blocks.SimpleCompletion extra);

    public abstract void onPushChanged();

    /**
     * Reads under the pendingMessages lock, the same lock used by onData, setDelegate and
     * removeDelegate.
     */
    public final RtcClient getDelegate()
    {
        synchronized (pendingMessages)
        {
            return (RtcClient) Utilities.p(delegateRef);
        }
    }

    public final Executor getExecutor()
    {
        return executor;
    }

    public final synchronized NetworkManager getClient()
    {
        return client;
    }

    public final Observers getObservers()
    {
        return observers;
    }

    /**
     * The state reference is read under the instance lock, but getOnline takes the state's own
     * lock only after that block ends, so the two locks are never held together.
     */
    public final boolean isOnline()
    {
        ObservableOnlineState state;
        synchronized (this)
        {
            state = this.state;
        }

        return state.getOnline();
    }

    public final boolean isPushEnabled()
    {
        return pushEnabled;
    }

    /**
     * Only queues a MultiActionBlock on the executor; the closing manager argument is not used.
     */
    @Override
    public void onClose(NetworkManager manager)
    {
        Executor executor = this.executor;
        MultiActionBlock block = new MultiActionBlock(18);
        executor.b(block, null);
    }

    public final void observe(Observers.NotificationBlock observer)
    {
        observers.e(observer, true);
    }

    @Override
    public void onData(NetworkManager manager, AssistanceIncomingMessage data)
    {
        // Messages that arrive while no delegate is set are queued in order and handed over by
        // setDelegate. The delegate is cast to RtcClient, so any other delegate type
        // throws here.
        List<AssistanceIncomingMessage> unsent = pendingMessages;
        synchronized (unsent)
        {
            RtcClient delegate = getDelegate();
            if (delegate == null)
            {
                // Kept until a delegate is set.
                unsent.add(data);

                int count = unsent.size();

                Locale locale = Locale.US;
                // For example, the third message queued without a delegate logs pending = '3'.
                AppLog.infoTagged(this,
                        "Assistance delegate missing: " +
                                "enqueuing incoming message. [pending = '" +
                                count + "']");
            } else
            {
                ((RtcClient) delegate).handleMessage(data);
            }
        }
    }

    public final void sendMessage(ChatRoomMessage info,
                                  String id, boolean finished)
    {
        // The message, id and finished flag are captured now and handled later by WebRtcBlock on
        // the executor, so the call returns at once.
        WebRtcBlock categoryTask = new WebRtcBlock(info, id, finished, 0);
        executor.b(categoryTask, null);
    }

    public final void setDelegate(RtcClient delegate)
    {
        List<AssistanceIncomingMessage> unsent = pendingMessages;
        synchronized (unsent)
        {
            RtcClient existing = (RtcClient) Utilities.p(delegateRef);
            // Setting the delegate that is already current does nothing, and in that case the
            // queue is not drained either.
            if (existing != delegate)
            {
                delegateRef = Utilities.r(delegate);

                Locale locale = Locale.US;
                AppLog.debugTagged(this, "Assistance delegate " +
                        (existing == null ? "added" : "replaced") + ". [delegate = '" +
                        AppLog.tagOf(delegate) + "']");

                // For example, if two messages arrived with no delegate, setDelegate(d) logs
                // pending = '2', calls d.handleMessage for each in arrival order while still
                // holding the lock, and then empties the queue.
                int count = unsent.size();
                if (count > 0)
                {
                    AppLog.infoTagged(this, "Assistance " +
                                    "delegate found: dequeuing pending messages. [pending = '" +
                            count + "']");

                    for (AssistanceIncomingMessage message : unsent)
                    {
                        delegate.handleMessage(message);
                    }

                    unsent.clear();
                }
            }
        }
    }

    public final void requestPasswordRecovery(String email, Blocks.SimpleCompletion completion)
    {
        // First connects to the stored server, then asks the recovery of the e-mail's password
        // through the SwitchedBlock (AssistanceBlock 0: forgotpassword).
        Executor<ServerConnectionManager> executor = this.executor;

        SwitchedBlock connectionCompletion = new SwitchedBlock(9,
                executor, email, completion);
        connectToServer(new Blocks.SimpleCompletion(connectionCompletion,
                new SimpleCompletionHandler(completion, 1)));
    }

    public final void setListener(ManagerListener2 listener)
    {
        // Only a weak reference is kept, and each call replaces the previous listener.
        listenerRef = Utilities.r(listener);
    }

    public final void updatePushToken(NetworkManager client, AssistanceStartSessionData start)
    {
        Peer peer = start.peer;
        // Nothing is queued when there is no peer or when the peer's address is empty. Otherwise
        // an InvitationCallback carrying the client, the address and the start data runs on the
        // executor.
        if (peer != null)
        {
            String userCode = peer.getAddress();
            if (!TextUtils.isEmpty(userCode))
            {
                InvitationCallback block = new InvitationCallback(18, client,
                        userCode, start);
                executor.b(block, null);
            }
        }
    }

    public final void updateOnlineState(boolean online)
    {
        // The change is queued on the executor rather than applied to the state here.
        executor.b(new FlagCallback(online, 6), null);
    }

    public final void reportError(ErrorInfo error)
    {
        Executor executor = this.executor;
        // The error is handed to a ResultHandlerBlock on the executor; this call does not wait for
        // it.
        ResultHandlerBlock block = new ResultHandlerBlock(0, error);
        executor.b(block, null);
    }

    public final void enablePushNotifications(Activity activity, ExpertSignInBlock completion)
    {
        synchronized (this)
        {
            // If a registration is already in place, the completion is finished through Blocks.a
            // and setup is skipped. The registration is stored under the same lock, so a second
            // concurrent call takes this early return.
            if (pushRegistration != null)
            {
                Blocks.a(completion);
                return;
            } else
            {
                AppLog.infoTagged(this, "Setting up push notifications.");

                WeakReference ref = new WeakReference(this);
                WeakSessionListener runner = new WeakSessionListener(this, ref);
                pushRegistration = runner;
                FirebaseMessagingService.addListener(pushRegistration);
            }
        }

        // Both outcomes of the permission step lead to a TokenRequestBlock for this manager and
        // the caller's completion.
        Blocks.Completion permissionCompletion = new Blocks.Completion(new
                TokenRequestBlock(this, completion), new
                TokenRequestBlock(this, completion));

        ActionBlock actionBlock = new ActionBlock(this, 9, permissionCompletion);

        // The notification permission has to be requested at runtime from API 33 on.
        int api = Build.VERSION.SDK_INT;
        if (api < 33)
        {
            actionBlock.b();
            return;
        }

        // The activity is used only for the runtime permission request.
        Activity runner = activity;

        PermissionsHelper.requestPermission(runner,
                "android.permission.POST_NOTIFICATIONS",
                new BlockDispatcher(actionBlock, 17, permissionCompletion));
    }

    public final void setPushEnabled(boolean enable)
    {
        // onPushChanged runs only on a real change; for example, calling with true twice in a row
        // triggers it once.
        if (pushEnabled == enable)
            return;

        pushEnabled = enable;
        onPushChanged();
    }

    public final void disablePushNotifications()
    {
        synchronized (this)
        {
            // A call with no registration in place does nothing, so repeated calls only tear down
            // once.
            PushRegistration state = pushRegistration;
            if (state != null)
            {
                AppLog.infoTagged(this, "Tearing down push notifications.");

                FirebaseMessagingService.removeListener(state);
                pushRegistration = null;
            }
        }
    }

    public final void removeDelegate(RtcClient delegate)
    {
        List<AssistanceIncomingMessage> unsent = pendingMessages;
        synchronized (unsent)
        {
            // Only the current delegate can remove itself; passing a delegate that was already
            // replaced leaves the newer one in place. Messages that arrive after removal are
            // queued again.
            if (Utilities.p(delegateRef) == delegate)
            {
                delegateRef = null;

                Locale locale = Locale.US;
                AppLog.debugTagged(this, "Assistance delegate removed. [delegate = '" +
                        AppLog.tagOf(delegate) + "']");
            }
        }
    }

    public final void removeObserver(ManagerObserver observer)
    {
        observers.h(observer);
    }
}
