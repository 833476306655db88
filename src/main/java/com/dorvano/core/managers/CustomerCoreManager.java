/*
 * Keeps the customer side of a server connection: the current customer and company, the workflows
 * JWT token and count, the translation status, and the handling of incoming chat messages and
 * status updates. Token and count requests are merged: callers add completions to a locked list,
 * only the first one starts a network call, and the result or error goes out to every queued
 * completion at once. Count fetching depends on the token and requests one first when it is null
 * or rejected as a JWT error. Network events are cast to `CustomerNetworkManager` and passed as
 * blocks to an executor, the message-update queue or the chat store.
 */
package com.dorvano.core.managers;

import app.dispatch.InvitationCallback;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;
import app.callbacks.SwitchTask;
import app.callback2.DeferredRunnable;
import app.auth.AuthRunnable;
import app.auth.ChatRoomState;
import app.auth.CustomerNetworkManager;
import app.auth.JwtTokenRequestBlock;
import app.auth.NetworkManager;
import app.auth.PersistTask;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import agreement.AgreementTree;
import agreement.ServiceAgreement;
import errors.ErrorCode;
import ui.UiFactory;
import errors.ErrorFactory;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.layout.activities.CompanyUpdateBlock;
import com.dorvano.client.layout.activities.DispatchBlock2;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.data.AgreementData;
import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.Company;
import com.dorvano.data.CompanyOperatorData;
import com.dorvano.data.Customer2;
import com.dorvano.data.KeyValuePair;
import com.dorvano.data.MessageState2;
import com.dorvano.data.StringPair;
import com.dorvano.data.TranslationSettings;
import com.dorvano.data.ItemType;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public final class CustomerCoreManager extends ServerConnectionManager implements ChatRoomState {

    public static final int DEFAULT_STATE = 0;
    private static final int DEFAULT_QUEUE_SIZE = 1;
    private static final int RETRY_LIMIT = 5;
    /**
     * One shared instance, built lazily from a `MultiActionBlock` with mode 23 and returned by
     * `getInstance`.
     */
    private static final Lazy<CustomerCoreManager> INSTANCE = Lazy.c(new MultiActionBlock(23));

    public static CustomerCoreManager getInstance() {
        return INSTANCE.a();
    }

    /**
     * Returns false when no agreement tree can be built from the stored "service_agreement" JSON.
     * Otherwise it checks the entry at index 1 and that entry's child at index 1.
     */
    public static boolean hasAcceptedServiceAgreement() {

        final JSONObject payload = StorageManager.getJson("service_agreement");
        final AgreementTree root = ServiceAgreement.fromJson(payload);

        return (root != null) && root.isAccepted(root.entries.get(1).children.get(1));
    }

    /**
     * Returns true only when an `Error` can be taken from the throwable and it matches either JWT
     * code, expired or invalid signature, together with "Network". A throwable with no such
     * `Error` gives false.
     */
    public static boolean isJwtTokenError(final Throwable error) {

        final Error systemError = (Error) Utilities.b(Error.class, error);
        if (systemError != null) {
            for (final ErrorCode code : EnumSet.of(ErrorCode.WORKFLOWS_JWT_TOKEN_EXPIRED, ErrorCode.WORKFLOWS_JWT_TOKEN_INVALID_SIGNATURE)) {
                if (systemError.a(code.getCode(), "Network")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Callers waiting on one count request. This list is also the lock for
     * `workflowsCountPending`, so the pending flag and the list change together.
     */
    private final List<Blocks.Completion<Integer>> workflowsCountCompletions = new ArrayList<>();
    /**
     * Callers waiting on one token request. It also guards `workflowsTokenPending`. The token
     * itself is guarded by `this`, which is a separate lock.
     */
    private final List<Blocks.Completion<String>> workflowsTokenCompletions;
    private int workflowsCount;
    private String workflowsJwtToken;
    private boolean workflowsCountPending;
    private boolean workflowsTokenPending;

    private CustomerWrapper customer;

    private CustomerFilter company;

    private final OperationQueue messageUpdateQueue;
    private final CustomerObserver listener;

    /**
     * Set only through `markClosed`. Once set, `sendAttachment` does nothing.
     */
    private boolean closed;

    protected TranslationSettings status = TranslationSettings.DISABLED;

    public static void applyCompany(final CustomerFilter company, final Blocks.Completion completion, final CompanyOperatorData result, final CustomerCoreManager manager) {
        manager.company = company;
        completion.c(result);
    }

    /**
     * With no company there is nothing to leave, so the callback is invoked at once and no network
     * call is made.
     */
    public static void exitCompanyQueue(final ClientTaskBlock callback, final Executor executor, final Blocks.FailureBlock failureBlock, final CustomerCoreManager manager) {

        final CustomerFilter company = manager.company;
        if (company == null) {
            callback.b();
            return;
        }

        final String identifier = company.buildFilter();
        final LogTagSupplier logTag = manager.getLogTag();
        AppLog.infoTagged(logTag, "Exiting company queue. [" + identifier + "]");

        final CustomerNetworkManager client = (CustomerNetworkManager) manager.getClient();
        final DispatchBlock2 task = new DispatchBlock2(logTag, identifier, executor, callback, failureBlock, 11);
        client.getExecutor().b(new AuthRunnable(1, task), Blocks.b(task));
    }

    /**
     * Sends the log file only when the manager is open, a customer exists, and its username, web
     * token and log file are all present. If any is missing it returns and no completion is
     * called.
     */
    public static void sendAttachment(final Executor executor, final CustomerCoreManager manager) {

        if (!manager.closed) {
            final Customer2 customer = manager.getCustomerData();
            if (customer != null) {
                String branchId = customer.username;
                String sessionId = null;
                if (!TextUtils.isEmpty(branchId)) {
                    sessionId = customer.webToken;
                    if (!TextUtils.isEmpty(sessionId)) {
                        final File file = AppLog.getLogFile();
                        if (file != null) {
                            final LogTagSupplier tag = manager.getLogTag();
                            final CustomerNetworkManager client = (CustomerNetworkManager) manager.getClient();

                            Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
                                    new ActionBlock(executor, 15,  tag),
                                    new LogFailureBlock(tag, 3)
                            );

                            client.getExecutor().b(
                                    new QueuePinFailureBlock(
                                            branchId,
                                            sessionId,
                                            Collections.singletonList(file),
                                            completion,
                                            11
                                    ),
                                    new SimpleCompletionHandler(completion, 1)
                            );
                            return;
                        }
                    }
                }

            }
        }

    }

    /**
     * Stores the new token first, so any caller that reads `getWorkflowsJwtToken` from a
     * completion sees it. It then takes out the queued completions and resets the pending flag
     * under the list lock.
     */
    public static void onTokenUpdated(final CustomerCoreManager manager, final String token) {

        AppLog.infoTagged(manager, "Workflows JWT token updated.");
        manager.setWorkflowsJwtToken(token);

        final List<Blocks.Completion<String>> completions;
        synchronized (manager.workflowsTokenCompletions) {
            completions = new ArrayList<>(manager.workflowsTokenCompletions);
            manager.workflowsTokenCompletions.clear();
            manager.workflowsTokenPending = false;
        }

        // Completions run outside the lock on a copy. A completion that calls
        // `requestWorkflowsToken` again therefore starts a new request instead of joining the list
        // that is being emptied.
        for (final Blocks.Completion<String> completion : completions) {
            completion.c(token);
        }
    }

    /**
     * Reconnect requests are answered only while a company is set. The reply goes back to the
     * request's `requestId` and carries the original payload.
     */
    public static void answerReconnect(final AssistanceIncomingMessage message, final CustomerNetworkManager customerNetworkManager, final JSONObject payload, final CustomerCoreManager customerCoreManager) {

        if (customerCoreManager.company == null) {
            return;
        }

        final String provider = message.requestId;
        final String text = "Answering reconnect request. [sender = '%s']";
        AppLog.debugTagged(customerCoreManager, String.format(Locale.US, text, provider));
        final AssistanceOutgoingMessage assistanceOutgoingMessage = new AssistanceOutgoingMessage(provider, payload);
        customerNetworkManager.sendPayload(assistanceOutgoingMessage);
    }

    public static void markClosed(final CustomerCoreManager manager) {
        manager.closed = true;
    }

    public static void callSuperOnClose(final CustomerCoreManager manager, final CustomerNetworkManager client) {
        manager.superOnClose(client);
    }

    public static void clearCompany(final ClientTaskBlock callback, final CustomerCoreManager manager) {
        manager.company = null;
        callback.b();
    }

    /**
     * Works like `onTokenUpdated` for the count. For example, with three callers queued, all three
     * get the new count, the list is left empty and the pending flag becomes false.
     */
    public static void onWorkflowsCountUpdated(final CustomerCoreManager manager, final Integer count) {

        AppLog.infoTagged(manager, String.format(Locale.US, "Workflows count updated. [count = '%d']", count));
        manager.setWorkflowsCount(count);

        final List<Blocks.Completion<Integer>> completions;
        synchronized (manager.workflowsCountCompletions) {
            completions = new ArrayList<>(manager.workflowsCountCompletions);
            manager.workflowsCountCompletions.clear();
            manager.workflowsCountPending = false;
        }

        for (final Blocks.Completion<Integer> completion : completions) {
            completion.c(count);
        }
    }

    /**
     * Loads the token saved under "workflows_jwt_token" so it is available before any request. The
     * listener registered here is removed in `finalize`.
     */
    public CustomerCoreManager() {
        this.workflowsJwtToken = StorageManager.getString("workflows_jwt_token");
        this.workflowsTokenCompletions = new ArrayList<>();

        final CustomerObserver listener = new CustomerObserver(this);
        this.messageUpdateQueue = OperationQueue.n(DEFAULT_QUEUE_SIZE, "CustomerCoreManager.chatRoomMessageUpdateQueue");
        this.listener = listener;
        PersistenceHelper.addListener(this.listener);

        MainThreadHandlers.runOnMainThread(new SwitchTask(3));
    }

    @Override
    public final void finalize() throws Throwable {
        PersistenceHelper.removeListener(this.listener);
        super.finalize();
    }

    public final synchronized TranslationSettings getWorkflowsStatus() {
        return this.status;
    }

    public final void runCompanyTask(final CustomerFilter company, final String customer, final Blocks.Completion completion) {
        final Executor executor = this.getExecutor();
        executor.b(
                new ChatChannelBlock(company, customer, executor, completion),
                new SpeechResponseBlock(1, completion)
        );

    }

    /**
     * With no token, this first requests one through `requestWorkflowsToken`, and the
     * `ResultRouter` in mode 3 carries on with `cparam`. With a token, it runs `ChatRoomBlock2` in
     * mode 3 right away. Its failure path goes to a `ResultRouter` in mode 4.
     */
    public final void fetchWorkflowsDetails(final Blocks.Completion completion, final String jwtToken, final String cparam) {

        if (jwtToken == null) {
            this.requestWorkflowsToken(new Blocks.Completion<>(
                    new ResultRouter(this, cparam, completion, 3),
                    new SpeechResponseBlock(1, completion)));
            return;
        }

        final CustomerNetworkManager client = (CustomerNetworkManager) this.getClient();

        Blocks.Completion actionCompletion = new Blocks.Completion<>(
                new ChatChannelCompletion(0, completion),
                new ResultRouter(this, cparam, completion, 4)
        );

        client.getExecutor().b(
                new ChatRoomBlock2(jwtToken, cparam, actionCompletion, 3),
                new SpeechResponseBlock(1, actionCompletion)
        );
    }

    /**
     * A room needs both the default company and the default customer. The customer is looked up
     * only when a company exists. If either is missing, the completion, when there is one, gets a
     * `CHAT_ROOM_ERROR` and the message is left unchanged.
     */
    public final void sendChatMessage(final AgreementData message, final String text, final Blocks.Completion completion) {

        final Company company = PersistenceHelper.getDefaultCompany();
        final Customer2 customer = company != null ? PersistenceHelper.getDefaultCustomer() : null;
        final StringPair roomID = (company != null) && (customer != null) ? new StringPair(company.code, customer.code) : null;

        if (roomID == null) {

            AppLog.errorTagged(this, "Failed to send message: missing roomID.");
            final Error error = ErrorFactory.create(ErrorCode.CHAT_ROOM_ERROR, "RoomID is missing.", null);
            if (completion != null) {
                completion.b(error, false);
            }
            return;
        }

        // Sender key, company code and room identifier are all set before the store update,
        // which receives the finished message.
        message.setSender(text);
        message.setCompanyCode(roomID.first);
        message.setSenderInfo(roomID);

        // A null completion is allowed. The store update then runs without a follow-up block.
        final ActionBlock task = completion != null ? new ActionBlock(completion, 13, message) : null;
        ChatRoomsStore.updateMessageAsync(message, task);
    }

    public final void fetchWorkflowsData(final Blocks.Completion completion, final String jwtToken, final String cparam) {

        // Same token-first rule as fetchWorkflowsDetails. Only the ResultRouter and
        // ChatRoomBlock2 modes differ.
        if (jwtToken == null) {

            final Blocks.SuccessBlock<String> successBlock = new ResultRouter(this, cparam, completion, 1);
            final Blocks.FailureBlock failureBlock = new SpeechResponseBlock(1, completion);
            this.requestWorkflowsToken(new Blocks.Completion<>(successBlock, failureBlock));

        } else {

            final CustomerNetworkManager client = (CustomerNetworkManager) this.getClient();

            Blocks.Completion actionCompletion = new Blocks.Completion<>(
                    new ChatChannelCompletion(0, completion),
                    new ResultRouter(this, cparam, completion, 2)
            );

            client.getExecutor().b(
                    new ChatRoomBlock2(jwtToken, cparam, actionCompletion, 2),
                    new SpeechResponseBlock(1, actionCompletion)
            );

        }
    }

    /**
     * Same token-first shape as `fetchWorkflowsDetails`. Here the token path uses `ResultRouter`
     * mode 5, `ChatRoomBlock2` mode 4, `ChatChannelCompletion` mode 3 and failure mode 0.
     */
    public final void fetchWorkflowsInfo(final Blocks.Completion completion, final String jwtToken, final String cparam) {
        if (jwtToken == null) {
            this.requestWorkflowsToken(new Blocks.Completion<>(
                    new ResultRouter(this, cparam, completion, 5),
                    new SpeechResponseBlock(1, completion)));
            return;
        }

        final CustomerNetworkManager client = (CustomerNetworkManager) this.getClient();

        Blocks.Completion actionCompletion = new Blocks.Completion<>(
                new ChatChannelCompletion(3, completion),
                new ResultRouter(this, cparam, completion, 0)
        );

        client.getExecutor().b(
                new ChatRoomBlock2(jwtToken, cparam, actionCompletion, 4),
                new SpeechResponseBlock(1, actionCompletion)
        );
    }

    /**
     * `forceOffline` is not passed on. Only `forceReconnect` and the completion reach the
     * `PayloadTask`.
     */
    public final void requestUpdate(final boolean forceOffline, final boolean forceReconnect, final Blocks.SimpleCompletion completion) {
        final Executor executor = this.getExecutor();
        executor.b(
                new PayloadTask(completion, executor, forceReconnect, 1),
                new SimpleCompletionHandler(completion, 1)
        );
    }

    public final synchronized int getWorkflowsCount() {
        return this.workflowsCount;
    }

    public final synchronized String getWorkflowsJwtToken() {
        return this.workflowsJwtToken;
    }

    /**
     * Observers hear only about a real change. Setting 3 when the count is already 3 does nothing,
     * while changing from 3 to 4 sends (4, 3) as new and old values.
     */
    public final synchronized void setWorkflowsCount(final int count) {

        final int oldValue = this.workflowsCount;

        if (oldValue != count) {

            this.workflowsCount = count;

            final ManagerCallback2 observer = new ManagerCallback2(this, count, oldValue);
            this.observe(observer);
        }
    }

    /**
     * `Objects.equals` lets null stand for "no token" on either side. Clearing a token that is
     * already null therefore does nothing, and neither the storage call nor the observers run.
     */
    public final synchronized void setWorkflowsJwtToken(final String token) {

        final String oldValue = this.workflowsJwtToken;
        if (!Objects.equals(oldValue, token)) {

            this.workflowsJwtToken = token;
            StorageManager.checkCondition(new ModeAction(token, 29));

            final ManagerCallback2 observer = new ManagerCallback2(this, token, oldValue);
            this.observe(observer);
        }
    }

    public final synchronized CustomerWrapper getCustomer() {
        return this.customer;
    }

    /**
     * Returns null when no wrapper is set, so callers must check before reading fields.
     */
    public final Customer2 getCustomerData() {
        final CustomerWrapper customer = this.getCustomer();
        return customer != null ? CustomerWrapper.getCustomer(customer) : null;
    }

    /**
     * Any change of wrapper triggers `onPushChanged`. Observers get the `InvitationCallback` only
     * when the `Customer2` inside differs, so a new wrapper around equal data stays quiet.
     */
    public final synchronized void setCustomer(final CustomerWrapper customer) {

        final CustomerWrapper oldValue = this.customer;

        if (!Objects.equals(oldValue, customer)) {

            this.customer = customer;

            this.onPushChanged();

            final Customer2 newData = customer != null ? CustomerWrapper.getCustomer(customer) : null;
            final Customer2 oldData = oldValue != null ? CustomerWrapper.getCustomer(oldValue) : null;

            if (!Objects.equals(newData, oldData)) {
                final InvitationCallback callback = new InvitationCallback(23, this, newData, oldData);
                this.getObservers().e(callback, true);
            }
        }
    }

    /**
     * Only the first caller while nothing is pending goes past the locked block. Later callers
     * just wait in the list until `onTokenUpdated` or `failWorkflowsToken` empties it.
     */
    public final void requestWorkflowsToken(final Blocks.Completion completion) {

        synchronized (this.workflowsTokenCompletions) {
            this.workflowsTokenCompletions.add(completion);
            if (this.workflowsTokenPending) {
                return;
            }
            this.workflowsTokenPending = true;
        }

        // Each missing precondition (company, customer, web token) fails every queued token
        // completion and clears the pending flag. This lets a later request try again.
        final Company company = PersistenceHelper.getDefaultCompany();
        if (company == null) {
            final String reason = "Failed to update workflows JWT token: missing company.";
            this.failWorkflowsToken(ErrorFactory.create(ErrorCode.MISSING_DATA, reason, null));
            return;
        }

        final Customer2 customer = PersistenceHelper.getDefaultCustomer();
        if (customer == null) {
            final String reason = "Failed to update workflows JWT token: missing customer.";
            this.failWorkflowsToken(ErrorFactory.create(ErrorCode.MISSING_DATA, reason, null));
            return;
        }

        final String webToken = customer.webToken;
        if (TextUtils.isEmpty(webToken)) {
            final String reason = "Failed to update workflows JWT token: missing customer webToken.";
            this.failWorkflowsToken(ErrorFactory.create(ErrorCode.MISSING_DATA, reason, null));
            return;
        }

        AppLog.infoTagged(this, "Updating workflows JWT token.");

        final CustomerNetworkManager client = (CustomerNetworkManager) this.getClient();
        final String userName = customer.username;
        final String companyCode = company.code;

        Blocks.Completion tokenCallback = new Blocks.Completion<>(
                new ManagerCallback2(this, 0),
                new ManagerCallback2(this, 1)
        );
        client.getExecutor().b(
                new JwtTokenRequestBlock(
                        userName,
                        webToken,
                        companyCode,
                        tokenCallback,
                        0
                ),
                new SpeechResponseBlock(1, tokenCallback)
        );
    }

    /**
     * Merges count requests the same way as token requests. The first caller passes the token it
     * has at that moment, possibly null, to `fetchWorkflowsCount`.
     */
    public final void requestWorkflowsCount(final Blocks.Completion completion) {

        synchronized (this.workflowsCountCompletions) {
            this.workflowsCountCompletions.add(completion);
            if (this.workflowsCountPending) {
                return;
            }
            this.workflowsCountPending = true;
        }

        final String token = this.getWorkflowsJwtToken();
        this.fetchWorkflowsCount(token);
    }

    /**
     * A null token sends a token request whose result comes back through `ManagerCallback2` modes
     * 4 and 5. The count completions stay queued and pending in the meantime. With a token,
     * `ServerHostBlock` is used and the result goes to modes 6 and 7.
     */
    public final void fetchWorkflowsCount(final String token) {
        if (token == null) {

            final Blocks.SuccessBlock<String> successBlock = new ManagerCallback2(this, 4);
            final Blocks.FailureBlock failureBlock = new ManagerCallback2(this, 5);
            this.requestWorkflowsToken(new Blocks.Completion<>(successBlock, failureBlock));

        } else {

            AppLog.infoTagged(this, "Updating workflows count.");

            final CustomerNetworkManager client = (CustomerNetworkManager) this.getClient();

            Blocks.Completion countCallback = new Blocks.Completion<>(
                    new ManagerCallback2(this, 6),
                    new ManagerCallback2(this, 7)
            );
            client.getExecutor().b(
                    new ServerHostBlock(token, countCallback, 3),
                    new SpeechResponseBlock(1, countCallback)
            );

        }
    }

    /**
     * A JWT error does not fail the count callers. It requests a new token, and the queued count
     * completions stay pending until that chain settles. Any other error empties the list, resets
     * the flag and passes the error to each caller.
     */
    public final void failWorkflowsCount(final Throwable error) {

        if (isJwtTokenError(error)) {

            final Blocks.SuccessBlock<String> successBlock = new ManagerCallback2(this, 4);
            final Blocks.FailureBlock failureBlock = new ManagerCallback2(this, 8);
            this.requestWorkflowsToken(new Blocks.Completion<>(successBlock, failureBlock));

        } else {
            final List<Blocks.Completion<Integer>> completions;
            synchronized (this.workflowsCountCompletions) {
                completions = new ArrayList<>(this.workflowsCountCompletions);
                this.workflowsCountCompletions.clear();
                this.workflowsCountPending = false;
            }
            for (final Blocks.Completion<Integer> completion : completions) {
                completion.b(error, false);
            }
        }
    }

    public final void failWorkflowsToken(final Throwable error) {

        final List<Blocks.Completion<String>> completions;

        synchronized (this.workflowsTokenCompletions) {

            completions = new ArrayList<>(this.workflowsTokenCompletions);
            this.workflowsTokenCompletions.clear();
            this.workflowsTokenPending = false;
        }

        for (final Blocks.Completion<String> completion : completions) {
            completion.b(error, false);
        }
    }

    /**
     * Empties the count completions under the lock, then gives each one to `opBlock.a_4` outside
     * it. This is the same copy-then-call pattern used for results and errors.
     */
    public final void notifyWorkflowsCountCompletions(final ResultHandlerBlock opBlock) {

        final List<Blocks.Completion<Integer>> completions;

        synchronized (this.workflowsCountCompletions) {
            completions = new ArrayList<>(this.workflowsCountCompletions);
            this.workflowsCountCompletions.clear();
            this.workflowsCountPending = false;
        }

        for (final Blocks.Completion<Integer> completion : completions) {
            opBlock.a_4(completion);
        }
    }

    /**
     * Looks up the stored message by the key's id and, when it is found, sets the new state as its
     * priority and saves it through the store. When it is not found, it tries again later instead
     * of failing at once.
     */
    public final void updateChatMessageStatus(final KeyValuePair message, final int retryCount, final PersistTask task, final HookCompletionBlock taskHandler) {

        final String messageId = message.getKey();
        final LogTagSupplier logTag = this.getLogTag();
        final MessageState2 status = message.getValue();

        AppLog.infoTagged(logTag, String.format(Locale.US, "Updating chat message status. [identifier = '%s'; status = '%s']", messageId, status.status));

        final ChatRoomMessage storedMessage = ChatRoomsStore.getMessageById(messageId);
        final AgreementData found = storedMessage != null ? storedMessage.getParentMessage() : null;

        if (found != null) {

            found.setPriority(status);

            final DispatchBlock2 completion = new DispatchBlock2(logTag, messageId, status, task, taskHandler, 9);
            ChatRoomsStore.updateMessageAsync(found, completion);

        } else {

            // A `retryCount` of 5 still tries again, and 6 or more stops. On stopping,
            // `taskHandler` is invoked so the queued work does not hang.
            if (retryCount > CustomerCoreManager.RETRY_LIMIT) {
                AppLog.errorTagged(logTag,"Failed to update chat message status: message not found in store; aborting. [identifier = '" + messageId + "']" );
                taskHandler.b();
                return;
            }

            // The delay is 1 second, passed on as 1_000L * 1 = 1000 ms to the main-thread handler.
            // `DeferredRunnable` receives the current `retryCount`.
            final int delaySeconds = 1;
            AppLog.warnTagged(logTag, String.format(Locale.US, "Failed to update chat message status: message not found in store; retrying after a delay. [identifier = '%s'; delaySeconds = '%d']", messageId, delaySeconds));

            final Executor executor = this.getExecutor();
            final DeferredRunnable task2 = new DeferredRunnable(executor, message, retryCount, task, taskHandler);
            MainThreadHandlers.runOnMainThreadWithDelay(task2, 1_000L * delaySeconds);
        }
    }

    /**
     * The client is returned as the layout factory, so `CustomerNetworkManager` must also be a
     * `UiFactory`.
     */
    @Override
    public final UiFactory getLayoutFactory() {
        return (CustomerNetworkManager) this.getClient();
    }

    @Override
    public final Executor createExecutor() {
        return new Executor<>(this);
    }

    @Override
    public final ChatObserver createConfig() {
        return new ChatObserver(this);
    }

    @Override
    public final ObservableOnlineState createOnlineState() {
        return new ObservableOnlineState(this);
    }

    @Override
    public final Observers createObservers() {
        return new Observers<>();
    }

    /**
     * Builds the client as a `CustomerNetworkManager`. The casts of `getClient()` and of the
     * `client2` parameters elsewhere in this class expect that type.
     */
    @Override
    public final NetworkManager createClient(final Uri uri) {
        return new CustomerNetworkManager(uri, this);
    }

    /**
     * A missing "subtype" reads as an empty string, so only an explicit "reconnect" is handled
     * here. Everything else goes to the superclass handler.
     */
    @Override
    public final void onData(final NetworkManager client2, final AssistanceIncomingMessage incomingMessage) {

        final CustomerNetworkManager client = (CustomerNetworkManager) client2;
        final JSONObject payload = incomingMessage.payload;
        final String messageBody = JsonUtils.optStringOrDefault(payload, "subtype", "");
        if (messageBody.equals("reconnect")) {
            final Executor executor = this.getExecutor();
            executor.b(
                    new InvitationCallback(20, incomingMessage, client, payload),
                    null
            );

        } else {
            super.onData(client, incomingMessage);
        }
    }

    @Override
    public final void onPushChanged() {
        this.getExecutor().b(new MultiActionBlock(27), null);
    }

    /**
     * The hook is created before the operation and handed to `ServerHostBlock2`, because the block
     * is built before the operation that wraps it exists. The next call links the hook with that
     * operation. Each request then goes into `messageUpdateQueue`, which was created with size 1.
     */
    @Override
    public final void onRequest(final NetworkManager client2, final KeyValuePair data, final PersistTask task) {

        final CustomerNetworkManager client = (CustomerNetworkManager) client2;
        final Hook hook = new Hook<>();
        final Operation operation = new AsynchronousBlockOperation(new ServerHostBlock2(this, data, task, hook));
        hook.b(operation);

        final HookCompletionBlock operationCompletion = new HookCompletionBlock(hook, 6);
        operation.r(operationCompletion);

        this.messageUpdateQueue.d(operation, false);
    }

    /**
     * The check and the write happen under `this`, the same lock `getWorkflowsStatus` uses. The
     * dispatch with new and old status runs only when the value really changes.
     */
    @Override
    public final void onUpdate(final NetworkManager client2, final TranslationSettings status) {

        final CustomerNetworkManager client = (CustomerNetworkManager) client2;

        synchronized (this) {

            final TranslationSettings oldValue = this.status;
            if (!Objects.equals(oldValue, status)) {

                this.status = status;

                final Executor executor = this.getExecutor();
                executor.b(new BlockDispatcher(status, 24, oldValue), null);
            }
        }
    }

    @Override
    public final void onStartup() {
        this.getExecutor().b(new MultiActionBlock(24), null);
    }

    @Override
    public final void onShutdown() {
        final Executor executor = this.getExecutor();
        executor.b(new ExecutorCallback(executor, 0), null);
    }

    /**
     * Login always asks for an update with both force flags false.
     */
    @Override
    public final void onLogin(final Blocks.SimpleCompletion completion) {

        final boolean forceOffline = false;
        final boolean forceReconnect = false;

        this.requestUpdate(forceOffline, forceReconnect, completion);
    }

    @Override
    public final void onClose(final NetworkManager client2) {

        final CustomerNetworkManager client = (CustomerNetworkManager) client2;
        final Executor executor = this.getExecutor();
        executor.b(new BlockDispatcher(this, 23, client), null);
    }

    /**
     * Does nothing when there is no customer or its code is empty. Otherwise it replaces the
     * second part of the sender info with the local customer's code and keeps the first part.
     */
    @Override
    public final void onNotify(final NetworkManager client2, final ChatRoomMessageReceivedData data, final PersistTask task) {

        final CustomerNetworkManager client = (CustomerNetworkManager) client2;

        final String userName;
        final Customer2 customer = this.getCustomerData();
        if (customer == null || TextUtils.isEmpty(userName = customer.code)) {
            return;
        }

        final AgreementData message = data.getMessage().getParentMessage();
        message.setSenderInfo(new StringPair(message.getSenderInfo().first, userName));
        final boolean shouldRetry = data.isPending();
        final String senderId = data.getSenderId();

        final Executor executor = this.getExecutor();
        final CompanyUpdateBlock updatedTask = new CompanyUpdateBlock(task, executor, message, senderId, shouldRetry);

        // `WRITING` items are not saved. The follow-up task runs directly, so those events never
        // reach the chat store.
        if (Objects.equals(message.getItemType(), ItemType.WRITING)) {
            updatedTask.b();
            return;
        }

        ChatRoomsStore.updateMessageAsync(message, updatedTask);
    }

    @Override
    public final String getLogTagPrefix() {
        return "CustomerCoreManager";
    }

    // Lets the static callback reach the superclass implementation of onClose.
    private void superOnClose(final NetworkManager client) {
        super.onClose(client);
    }
}
