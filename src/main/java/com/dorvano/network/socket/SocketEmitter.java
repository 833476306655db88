/*
 * Turns socket requests into queued TimeoutOperations, then completes or fails them when the
 * server answers. enqueueOperation reserves an integer message ID in a static table shared by
 * every instance, registers handleResult as the callback, and adds the operation to a lazily
 * created queue per SocketCommand. onMessage matches incoming ACKs and events back to operations,
 * first by parsed ID and otherwise through the command's queue. The queues are suspended and
 * resumed from two inputs: the client state callbacks and the user-level flag set by setConnected.
 * handleResult frees the ID and translates the operation's final state into a completion call.
 */
package com.dorvano.network.socket;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.dorvano.assistance.CompletionBlock;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.data.LocaleTag;
import com.dorvano.data.LocalizedEntry;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import devices.GlassesSupport;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.device.DeviceInfo;
import app.device.DeviceModel;
import app.device.IsoDateConverter;
import app.device.JsonUtils;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class for objects that send requests through a {@link SocketClient}. Operations are
 * queued per {@link SocketCommand} and are completed or failed when the related messages are
 * received.
 */
public abstract class SocketEmitter
    extends BaseLoggable
    implements SocketStateListener, SocketMessageListener {

    // CONSTANTS ======================================================================================================

    private static final String TAG = "SocketEmitter";

    /**
     * parseMessageId accepts only strings carrying this prefix; for example "SE-42" yields 42.
     */
    private static final String MESSAGE_ID_PREFIX = "SE-";

    // PROPERTIES =====================================================================================================

    private static int nextMessageId;
    /**
     * Static table shared by all emitters that maps a reserved ID to a Pair of command and
     * operation. Access is guarded by locking the table itself. Entries are added in
     * enqueueOperation and removed in handleResult, so an ID can be reused once its operation has
     * finished.
     */
    private static final SparseArray<Pair> pendingOperations = new SparseArray<>();

    /**
     * User-level connection flag, separate from the socket client's state; it is read under this
     * object's lock and decides whether user-dependent queues may run.
     */
    private boolean isConnected = false;
    /**
     * Holds one queue per command, created on first use by getQueue; every read and write locks
     * this map.
     */
    private final Map<SocketCommand, OperationQueue> queues = new HashMap<>();
    /**
     * Weak reference, so getClient can return null once the controller is gone, and every caller
     * checks for that.
     */
    private final WeakReference<AbstractSocketController> clientRef;

    // INITIALIZATION =================================================================================================

    public SocketEmitter(AbstractSocketController client) {
        clientRef = Utilities.r(client);

        // Registers for both messages and state changes; finalize removes both registrations.
        client.addObserver(this);
        client.getStateHandler().addObserver(this);
    }

    // OWN METHODS ====================================================================================================

    // Public =======================================================================

    /**
     * Sends a text message.
     *
     * @param roomId
     * @param messageId
     * @param text
     * @param date
     * @param quoteId
     * @param completion
     */
    public final void sendTextMessage(String roomId, String messageId, String text, Date date, String quoteId,
        Blocks.Completion<LocalizedEntry> completion) {
            // The chat content is serialized into its own JSON string and carried as a single
            // value by PayloadWriter, rather than being nested as an object.
            String messageJson = null;
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("date", IsoDateConverter.formatLocal(date, true));
                jsonData.put("quoteid", quoteId);
                jsonData.put("text", text);
                jsonData.put("type", "Text");

                messageJson = jsonData.toString();
            } catch (JSONException e) {
                // Conversion failure is reported straight to the completion, and nothing is
                // queued.
                completion.b(
                    ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
                    "Failed to prepare the JSON string.", e), true);

                return;
            }

            // Variant 2 of PayloadWriter carries the text message. The result type LocalizedEntry
            // matches what handleAck builds from the ACK of this command.
            sendRequestWithOptions(
                SocketCommand.CHAT_ROOM_SEND_MESSAGE,
                new PayloadWriter(roomId, messageId, messageJson, 2),
                LocalizedEntry.class,
                null,
                completion);
        }

    /**
     * Sends a writing indicator message.
     *
     * @param roomId
     * @param messageId
     * @param completion
     */
    public final void sendWritingIndicator(
        String roomId,
        String messageId,
        Blocks.SimpleCompletion completion) {

            String messageJson = null;
            try {
                JSONObject jsonData = new JSONObject();
                // A writing indicator is stamped with the current time instead of a
                // caller-supplied date.
                jsonData.put("date", IsoDateConverter.formatLocal(new Date(), true));
                jsonData.put("type", "Writing");

                messageJson = jsonData.toString();
            } catch (JSONException e) {
                completion.d(
                    ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
                    "Failed to prepare the JSON string.", e), true);

                return;
            }

            // Uses the same command as text messages, so its ACK also passes through handleAck;
            // the simple completion is adapted to the typed Blocks.Completion this call requires.
            sendRequestWithOptions(
                SocketCommand.CHAT_ROOM_SEND_MESSAGE,
                new PayloadWriter(roomId, messageId, messageJson, 1),
                LocalizedEntry.class,
                null,
                new Blocks.Completion<>(
                    new CompletionBlock(completion, 9),
                    new SimpleCompletionHandler(completion, 1)));
        }

    /**
     * Handles the ACKs received from the server.
     *
     * @param command The message acknowledged by the server.
     * @param operation The relevant {@link com.syvonia.jfkit.core.operations.Operation
     *     Operation}.
     * @param responseJson A {@code JSONObject} containing the server's response message.
     */
    public void handleAck(SocketCommand command, TimeoutOperation operation, JSONObject responseJson) {
        // Only CHAT_ROOM_SEND_MESSAGE produces a result object from an ACK; any other command
        // falls through to completeOperation with null, which finishes the operation without a
        // result.
        if (command == SocketCommand.CHAT_ROOM_SEND_MESSAGE) {
            // A missing body or a missing "chatmsgid" finishes the operation without a result
            // rather than failing it.
            if (responseJson == null) {
                SocketEmitter.completeOperation(operation, null);

                return;
            }

            final String key_chatMessageId = "chatmsgid";

            String chatMessageId = JsonUtils.getStringOrDefault(responseJson, key_chatMessageId, null);
            if (chatMessageId == null) {
                SocketEmitter.completeOperation(operation, null);

                return;
            }

            final String key_translation = "translation";

            // Translation is optional; without it, from, text and to stay null and the entry
            // carries only the chat message ID.
            JSONObject translation = JsonUtils.getObjectOrNull(key_translation, responseJson);
            LocaleTag from = null;
            String text = null;
            LocaleTag to = null;
            if (translation != null) {
                final String key_from = "from";
                final String key_text = "text";
                final String key_to = "to";

                // LocaleTag.parse receives null whenever the key is absent from the translation
                // object.
                from = LocaleTag.parse(JsonUtils.getStringOrDefault(translation, key_from, null));
                text = JsonUtils.getStringOrDefault(translation, key_text, null);
                to = LocaleTag.parse(JsonUtils.getStringOrDefault(translation, key_to, null));
            }

            LocalizedEntry resultEntry =
                new LocalizedEntry(chatMessageId, from, text, to);

            SocketEmitter.completeOperation(operation, resultEntry);

            return;
        }



        SocketEmitter.completeOperation(operation, null);
    }

    /**
     * Starts processing the queued operations in all the instantiated queues that are currently
     * suspended.
     *
     * @param skipUserDependent If {@code true}, the queues of user dependent commands are left suspended.
     */
    public final void resumeQueues(boolean skipUserDependent) {
        LogTagSupplier logger = getLogTag();

        // The whole iteration holds the queues lock, so getQueue cannot add a queue while this
        // runs.
        synchronized (queues) {
            Set<SocketCommand> commandSet = queues.keySet();
            for (SocketCommand command : commandSet) {
                if (skipUserDependent && command.getUserDependent()) {
                    continue;
                }

                OperationQueue queue = queues.get(command);
                // Queues for which m() reports true (suspended, per the method doc) are resumed by
                // q(false); others are left as they are.
                if (queue == null || !queue.m()) {
                    continue;
                }

                queue.q(false);
                AppLog.debugTagged(logger, String.format(Locale.US, "Queue resumed. [name = '%s']", queue.k()));
            }
        }
    }

    /**
     * Suspends the instantiated queues that are currently running.
     *
     * @param userDependentOnly If {@code true}, only the queues of user dependent commands are suspended.
     */
    public final void suspendQueues(boolean userDependentOnly) {
        LogTagSupplier logger = getLogTag();

        synchronized (queues) {
            Set<SocketCommand> commandSet = queues.keySet();
            for (SocketCommand command : commandSet) {
                // Mirror of resumeQueues: with userDependentOnly set, queues of commands that are
                // not user dependent are skipped, and only queues for which m() is false are
                // suspended by q(true).
                if (userDependentOnly && !command.getUserDependent()) {
                    continue;
                }

                OperationQueue queue = queues.get(command);
                if (queue == null || queue.m()) {
                    continue;
                }

                queue.q(true);
                AppLog.debugTagged(logger, String.format(Locale.US, "Queue suspended. [name = '%s']", queue.k()));
            }
        }
    }

    // Static =======================================================================

    /**
     * Extracts the correct {@code Integer} message ID from the String representation prefixed
     * with "SE-".
     *
     * @param messageId The prefixed String representation of the message ID.
     * @return The correct {@code Integer} message ID or {@code null}.
     */
    public static Integer parseMessageId(String messageId) {
        // Null and empty strings both return null. A string without the prefix also returns null.
        // "SE-17" returns 17, while "SE-x" logs an error and returns null.
        if (TextUtils.isEmpty(messageId)) {
            return null;
        }

        if (!messageId.startsWith(MESSAGE_ID_PREFIX)) {
            return null;
        }

        try {
            return Integer.parseInt(messageId.replaceFirst(MESSAGE_ID_PREFIX, ""));
        } catch (NumberFormatException e) {
            AppLog.error(
                SocketEmitter.TAG,
                "Received corrupted message ID string. [string = '" + messageId + "']");
        }

        return null;
    }

    /**
     * Writes the message ID into the passed message.
     *
     * @param messageId
     * @param out
     */
    public static void putMessageId(String messageId, JSONObject out)
        throws JSONException {

            // Every payload writer stores the ID under "msgid"; ChannelOperatorsPayload calls this
            // before adding its own fields.
            out.put("msgid", messageId);
        }

    /**
     * Cancels all of the operations in the queue.
     *
     * @param queue The {@link OperationQueue} to be canceled.
     */
    public static void cancelQueue(OperationQueue queue) {
        // A null queue is ignored. Items that are not TimeoutOperations are skipped. Each match
        // gets d(), and then f() if m() reports true, which is the same sequence failOperation and
        // completeOperation use for an operation in that state.
        if (queue == null) {
            return;
        }

        for (Object item : queue.l()) {
            TimeoutOperation timeoutOperation =
                (TimeoutOperation) Utilities.b(TimeoutOperation.class, (Operation) item);

            if (timeoutOperation == null) {
                continue;
            }

            timeoutOperation.d();
            if (timeoutOperation.m()) {
                timeoutOperation.f();
            }
        }
    }

    // BaseLoggable =================================================================

    @Override
    public final void finalize()
        throws Throwable {

        // Teardown order: detach from the client, cancel every queued operation, resume every
        // queue including user-dependent ones, and only then call s() on each queue.
        AbstractSocketController client = getClient();
        if (client != null) {
            client.removeObserver(this);
            client.getStateHandler().removeObserver(this);
        }

        HashMap<SocketCommand, OperationQueue> tempQueues;
        // A snapshot is taken under the lock so cancellation runs without holding the queues
        // monitor; resumeQueues takes that monitor itself.
        synchronized (queues) {
            tempQueues = new HashMap<>(queues);
        }

        for (OperationQueue queue : tempQueues.values()) {
            cancelQueue(queue);
        }

        resumeQueues(false);

        // A fresh snapshot is taken after resuming, so any queue added in between also receives
        // s().
        synchronized (queues) {
            tempQueues = new HashMap<>(queues);
        }

        for (OperationQueue queue : tempQueues.values()) {
            queue.s();
        }

        super.finalize();
    }

    /**
     * Fails the passed operation with the passed error.
     *
     * @param operation The operation that needs to be failed.
     * @param error The error to fail the <i>operation</i> with.
     */
    public static void failOperation(TimeoutOperation operation, Error error) {
        // When m() is true, the error is passed to fail(). Otherwise the operation is stopped with
        // d() and, if m() then reports true, ended with f(); in that path the error is not
        // attached.
        if (operation == null) {
            return;
        }

        if (operation.m()) {
            operation.fail(error);
            return;
        }

        operation.d();
        if (operation.m()) {
            operation.f();
        }
    }

    /**
     * Completes the passed operation with the passed result, or finishes it if there is no result.
     *
     * @param operation The operation that needs to be completed.
     * @param result The result of the <i>operation</i>.
     */
    public static void completeOperation(TimeoutOperation operation, Object result) {
        if (operation == null) {
            return;
        }

        // A null result ends the operation through f(), while any other value goes to
        // complete(result). handleResult later sees these two cases differently.
        if (operation.m()) {
            if (result == null) {
                operation.f();
            } else {
                operation.complete(result);
            }
            return;
        }

        operation.d();
        if (operation.m()) {
            operation.f();
        }
    }

    // SocketStateListener ==========================================================

    /**
     * Handles the changes to the client state.
     *
     * @param isConnected
     */
    @Override
    public final void onStateChanged(boolean isConnected) {
        // Connection gain and loss are routed through the same checks that setConnected uses.
        if (isConnected) {
            resumeIfConnected();
        } else {
            suspendIfDisconnected();
        }
    }

    /**
     * Suspends or resumes the queues when the client asks for it.
     *
     * @param client
     * @param isSuspended
     */
    @Override
    public final void onClientAttached(AbstractSocketController client, boolean isSuspended) {
        // A suspended attach reuses the disconnect path, and a non-suspended attach reuses the
        // connect path.
        if (isSuspended) {
            suspendIfDisconnected();
        } else {
            resumeIfConnected();
        }
    }

    // SocketMessageListener ========================================================

    @Override
    public void onMessage(SocketManager2 emitter, SocketEventType eventType, ReceivedData message) {
        // The event type decides which commands it can settle; completeOperations and
        // failOperations try each of them.
        EnumSet<SocketCommand> includedCommands = eventType.getCommands();
        String messageIdString = message.getMsgId();

        switch (eventType) {
            case ACK: {
                JSONObject responseJson = (JSONObject) message.getPayloadAs(JSONObject.class);

                // The pair is copied under the lock so that handleAck runs without holding
                // pendingOperations.
                Pair operationPair = null;
                Integer parsedMessageId = SocketEmitter.parseMessageId(messageIdString);
                if (parsedMessageId != null) {
                    synchronized (pendingOperations) {
                        Pair temp = pendingOperations.get(parsedMessageId);

                        if (temp != null) {
                            operationPair =
                                new Pair((SocketCommand) temp.first, (TimeoutOperation) temp.second);
                        }
                    }
                }

                // ACKs with an unparsable ID, or an ID no longer pending, are dropped.
                if (operationPair == null) {
                    return;
                }

                SocketCommand command = (SocketCommand) operationPair.first;
                TimeoutOperation operation = (TimeoutOperation) operationPair.second;
                if (command == null || operation == null) {
                    return;
                }

                // Commands not marked as completing on ACK stay pending until a later event such
                // as ASSISTANCE_STARTED settles them.
                if (command.getCompletesOnAck()) {
                    handleAck(command, operation, responseJson);
                }

                return;
            }

            // These events hand their raw payload to the operation as its result.
            case ASSISTANCE_STARTED:
            case ASSISTANCE_MEETING_STARTED: {
                Object resultObject = message.getPayload();

                completeOperations(includedCommands, messageIdString, resultObject);

                return;
            }

            // These events carry no result, so each matched operation ends through f().
            case ASSISTANCE_STOP_OK:
            case KEEP_ALIVE:
            case SIGN_OUT_DONE:
            case ASSISTANCE_MEETING_STOPPED: {
                completeOperations(includedCommands, messageIdString, null);

                return;
            }

            // Every operation matched for the event's commands fails with the same
            // ASSISTANCE_STOP_FAILED error.
            case ASSISTANCE_STOP_FAILED: {
                failOperations(
                    includedCommands,
                    messageIdString,
                    ErrorFactory.create(
                        ErrorCode.ASSISTANCE_STOP_FAILED,
                        "Failed to stop assistance.",
                        null)
                );
                return;
            }

            // Event types not listed above do not touch any operation here.
            default:
                break;
        }
    }

    // Properties ===================================================================

    public final void completeOperations(EnumSet<SocketCommand> commandSet, String messageId, Object args) {
        // Commands without a matching operation are harmless, because findOperation then returns
        // null and completeOperation ignores it.
        for (SocketCommand command : commandSet) {
            TimeoutOperation operation = findOperation(command, messageId);

            completeOperation(operation, args);
        }
    }

    /**
     * Resumes the queues if the client allows it.
     */
    public final void resumeIfConnected() {
        AbstractSocketController client = getClient();
        // The same client predicate appears in suspendIfDisconnected and getQueue. When it holds,
        // this method returns without resuming anything.
        if (client != null && (!client.isConnected() || client.isReady())) {
            return;
        }

        boolean isConnected;
        synchronized (this) {
            isConnected = this.isConnected;
        }

        // When the user is not connected, the user-dependent queues stay suspended; for example,
        // with isConnected false only the other queues resume.
        resumeQueues(!isConnected);
    }

    /**
     * Setting the same value again does nothing, so repeated calls neither log nor touch the
     * queues. The resume and suspend calls run while this monitor is held, and they re-enter it.
     */
    public final synchronized void setConnected(boolean isConnected) {
        if (this.isConnected == isConnected) {
            return;
        }

        this.isConnected = isConnected;

        AppLog.infoTagged(
            this,
            String.format(
                Locale.US,
                "User connection state changed. [isConnected = '%s']",
                isConnected));

        if (isConnected) {
            resumeIfConnected();
        } else {
            suspendIfDisconnected();
        }
    }

    /**
     * Mirrors completeOperations, failing each matched operation with the shared error.
     */
    public final void failOperations(EnumSet<SocketCommand> commandSet, String messageId, Error error) {
        for (SocketCommand command : commandSet) {
            TimeoutOperation operation = findOperation(command, messageId);

            failOperation(operation, error);
        }
    }

    /**
     * Finds the timeout operation for the passed parameters.
     *
     * @param command
     * @param messageId
     */
    public final TimeoutOperation findOperation(SocketCommand command, String messageId) {
        // A pending ID wins even if it belongs to a different command. Only when the ID is absent
        // or unknown does the search fall back to the command's queue.
        TimeoutOperation ret = null;

        Integer parsedId = parseMessageId(messageId);
        if (parsedId != null) {
            synchronized (pendingOperations) {
                Pair pair = pendingOperations
                    .get(parsedId);

                if (pair != null) {
                    ret = (TimeoutOperation) pair.second;
                }
            }
        }

        if (ret != null) {
            return ret;
        }

        // getQueue creates the queue if it does not exist yet, so this lookup can add an empty
        // queue as a side effect.
        OperationQueue queue = getQueue(command);

        for (Object item : queue.l()) {
            Operation operation = (Operation) item;
            // The fallback returns the first TimeoutOperation in queue order for which m() is
            // true, or null if there is none.
            if (operation.m() && operation instanceof TimeoutOperation) {
                return (TimeoutOperation) operation;
            }
        }

        return null;
    }

    /**
     * Returns a specific instance of an {@link OperationQueue} for the passed {@code command}. The
     * returned queue is fetched from the {@code queues} Map if it already exists. For any
     * other case, it is newly created for the passed {@code command} and then returned.
     *
     * @param command
     */
    public final OperationQueue getQueue(SocketCommand command) {
        boolean isUserConnected;
        synchronized (this) {
            isUserConnected = this.isConnected;
        }

        synchronized (queues) {
            OperationQueue ret = queues.get(command);

            if (ret != null) {
                return ret;
            }

            String name = command.getWireName();
            AbstractSocketController client = getClient();

            // The local isConnected here is the initial value handed to q, which the other methods
            // use as the suspend flag. A user-dependent command starts suspended while the user is
            // not connected, and the client predicate forces suspension as well.
            boolean isConnected = (command.getUserDependent()) && !isUserConnected;
            if (client != null && (!client.isConnected() || client.isReady())) {
                isConnected = true;
            }

            // Concurrent commands get Integer.MAX_VALUE as the first argument, and all others get
            // 1, so non-concurrent commands are run one at a time.
            ret = OperationQueue.n(
                (command.getConcurrent() ? Integer.MAX_VALUE : 1),
                name);
            ret.q(isConnected);

            queues.put(command, ret);

            AppLog.debugTagged(
                this,
                String
                    .format(
                    Locale.US,
                    "Queue created. [name = '%s'; isSuspended = '%s']",
                    name,
                    isConnected));

            return ret;
        }
    }

    /**
     * Suspends all the queues if such changes are necessary due to {@code Client} connectivity
     * problems.
     */
    public final void suspendIfDisconnected() {
        // When the client predicate holds, every queue is suspended. Otherwise nothing is
        // suspended while the user is connected, and only user-dependent queues are suspended once
        // the user disconnects.
        AbstractSocketController client = getClient();
        if (client != null && (!client.isConnected() || client.isReady())) {
            suspendQueues(false);

            return;
        }

        boolean isConnected;
        synchronized (this) {
            isConnected = this.isConnected;
        }

        if (isConnected) {
            return;
        }

        suspendQueues(true);
    }

    public final AbstractSocketController getClient() {
        // Returns null once the controller has been collected.
        return (AbstractSocketController) Utilities.p(clientRef);
    }

    public final void enqueueOperation(
        SocketCommand command,
        ResponseSource responseSource,
        Class resultType,
        ResultMapper resultMapper,
        Blocks.Completion completionHandler) {

            // The hook lets handleResult reach the operation from a lambda, and handleResult
            // clears it at the end.
            Hook hook = new Hook<TimeoutOperation>();

            TimeoutOperation operation =
                new TimeoutOperation(
                    command.getPriority(),
                    resultType,
                    resultMapper);

            // BlockAction gets only a weak reference to this emitter.
            WeakReference<SocketEmitter> emitterRef = new WeakReference<>(this);

            // Reserves the first free message ID, starting from the last assigned one.
            int messageId;
            // The search starts at the last assigned ID plus one and skips IDs still in use. For
            // example, with nextMessageId 7 and IDs 7 and 8 pending, 9 is reserved and
            // nextMessageId becomes 10.
            synchronized (pendingOperations) {
                messageId = nextMessageId;

                while (pendingOperations.get(messageId) != null) {
                    messageId++;
                }

                pendingOperations
                    .put(messageId, new Pair(command, operation));

                nextMessageId = (messageId + 1);
            }

            // The reserved ID and the command go to the action together with the response source.
            operation
                .v(
                new BlockAction(
                    emitterRef,
                    hook,
                    responseSource,
                    messageId,
                    command));

            // The lambda needs an effectively final copy of the reserved ID.
            final int reservedId = messageId;
            operation
                .r(
                () -> handleResult(
                    reservedId,
                    hook,
                    completionHandler));

            // The hook is filled before the operation is queued, so handleResult can always find
            // it.
            hook.b(operation);

            OperationQueue queue = getQueue(command);
            // For commands that replace earlier ones, the operations already in the queue are
            // canceled before the new one is added.
            if (command.getCancelsPreviousOperations()) {
                cancelQueue(queue);
            }

            queue.d(operation, false);
        }

    /**
     * Sends a message with the specified payload, calling the passed block when it completes.
     *
     * @param command
     * @param writer
     * @param block
     */
    public final void sendRequest(
        SocketCommand command,
        SocketMessageWriter writer,
        Blocks.Block block) {

            // A null block leads to a null completion; handleResult still frees the ID but reports
            // to nobody.
            Blocks.Completion completion =
                (block == null ? null : new Blocks.Completion<>(
                    (Blocks.CompletionBlock) new DialogCallback(block)));

            // SocketManager.class as the result type lets handleResult supply
            // SocketManager.getInstance() when the operation finishes without a result.
            sendRequestWithOptions(
                command,
                writer,
                SocketManager.class,
                null,
                completion);
        }

    /**
     * Sends a message with the specified payload, reporting its outcome to the passed completion.
     *
     * @param command
     * @param writer
     * @param completion
     */
    public final void sendRequestSimple(
        SocketCommand command,
        SocketMessageWriter writer,
        Blocks.SimpleCompletion completion) {

            // The adapter turns the simple completion into the typed completion that
            // sendRequestWithOptions expects, and a null completion stays null.
            Blocks.Completion completionAdapter =
                (completion == null ? null : new Blocks.Completion<>(
                    new CompletionBlock(completion, 8),
                    new SimpleCompletionHandler(completion, 1)));

            sendRequestWithOptions(
                command,
                writer,
                SocketManager.class,
                null,
                completionAdapter);
        }

    public final void sendRequestWithOptions(
        SocketCommand command,
        SocketMessageWriter writer,
        Class resultType,
        ResultMapper resultMapper,
        Blocks.Completion completion) {

            // Every request goes through this path, and the writer is wrapped as the response
            // source that the operation's action uses.
            ResponseSource source = new NotificationDispatcher(6, writer);

            enqueueOperation(
                command,
                source,
                resultType,
                resultMapper,
                completion);
        }

    // CLASS METHODS ==================================================================================================

    /**
     * Writes the application and device information into the passed message.
     *
     * @param out
     */
    public static void putDeviceInfo(JSONObject out)
        throws JSONException {

            /*
             *  Application ID and version
             */
            BaseApplication.getInstance();
            // The app ID and version are fixed literals; the result of getInstance() is not used
            // for them.
            out.put("appid", "com.example.client.glasses");
            BaseApplication.getInstance();
            out.put("appversion", "9.6.1 (477)");

            /*
             *  Device model
             */
            out.put("devicemodel", DeviceInfo.deviceName);

            /*
             *  A boolean value denoting if the device is a smart glasses' model or not
             */
            BaseApplication.getInstance();
            boolean isGlasses;
            // Only devices known to DeviceModel count as glasses; for any other device
            // GlassesSupport.onNonGlassesDevice() is called before false is written.
            if (!DeviceModel.isKnownDevice) {
                GlassesSupport.onNonGlassesDevice();
                isGlasses = false;
            } else {
                isGlasses = true;
            }
            out.put("glasses", isGlasses);

            /*
             *  The OS type
             */
            out.put("ostype", "android");

            /*
             *  The OS version's string representation
             */
            out.put("osversion", Build.VERSION.RELEASE);
        }

    /**
     * Reports the outcome of a finished operation to its completion and releases its message ID.
     *
     * @param messageId
     * @param operationTokenHook
     * @param completion
     */
    public static void handleResult(
        int messageId,
        Hook operationTokenHook,
        Blocks.Completion completion) {

            // The ID is freed first, so it can be reserved again even if the completion throws.
            synchronized (pendingOperations) {
                pendingOperations.remove(messageId);
            }

            TimeoutOperation operation = (TimeoutOperation) operationTokenHook.a();

            if (operation != null && completion != null) {
                // Outcome order: canceled (l()) reports SOCKET_EMITTER_OPERATION_CANCELED.
                // Otherwise an unresolved operation reports SOCKET_EMITTER_OPERATION_FAILED,
                // wrapping getError(). Otherwise the result is delivered.
                if (operation.l()) {
                    completion
                        .b(
                        ErrorFactory.create(
                            ErrorCode.SOCKET_EMITTER_OPERATION_CANCELED,
                            null,
                            null),
                        false);
                } else if (!operation.isResolved()) {
                    completion.b(
                        ErrorFactory
                            .create(
                            ErrorCode.SOCKET_EMITTER_OPERATION_FAILED,
                            null,
                            operation.getError()),
                        false);
                } else {
                    Object resultObject = operation.getResult();
                    // A resolved operation with a null result is rescued only when its type is
                    // SocketManager.class; any other type, such as LocalizedEntry, reports
                    // "Missing result."
                    if (resultObject == null) {
                        Class resultType = operation.getResultType();
                        if (resultType == SocketManager.class) {
                            resultObject = Utilities.b(resultType, SocketManager.getInstance());
                        }

                        if (resultObject == null) {
                            completion
                                .b(ErrorFactory
                                    .create(
                                    ErrorCode.SOCKET_EMITTER_OPERATION_ERROR,
                                    "Missing result.",
                                    null),
                                    false);
                        } else {
                            completion.c(resultObject);
                        }
                    } else {
                        completion.c(resultObject);
                    }
                }
            }

            // The hook is cleared whether or not a completion was given, so the operation is no
            // longer referenced through it.
            operationTokenHook.b(null);
        }
}
