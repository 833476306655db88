/*
 * Pushes locally stored chat messages to the server. Once started, it observes ChatChannelsStore,
 * and each store change or retry timer schedules a sync on the sync queue. A sync loads messages
 * from the store, adds one send operation per message to the send queue, and then reads a shared
 * success flag. If that flag is false, it schedules another sync in 10 seconds. sendMessage checks
 * the delegate, the current expert and the message content, then hands an image or text send to
 * the network client's executor. Every check that fails completes the message with an error
 * instead. The single instance comes from a lazy holder, and a started flag guarded by that
 * instance's monitor gates all scheduling.
 */
package com.dorvano.persistence;

import app.auth.ExpertNetworkManager;
import app.auth.MessageSendBlock;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.device.MainThreadHandlers;
import errors.Errors;
import app.dispatch.DeferredTask;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorvano.assistance.drawings.shapes.flat.ActionBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.dependencies.webrtc.fragments.MultiTaskBlock;
import com.dorvano.client.layout.fragments.customer.HookBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ContentType;
import com.dorvano.data.Expert;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.AsynchronousOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ChatChannelsSyncer extends BaseLoggable implements ChatChannelsObserver {

    public static final String CHAT_TYPE = "chatO2O";
    /**
     * Guarded by this instance's monitor; startSync and stopSync flip it, and scheduleSync does
     * nothing while it is false.
     */
    private boolean started;
    /**
     * Set by bindDelegate; sendMessage reads it through Utilities.p and stops before any network
     * work when that yields null.
     */
    private static WeakReference<ChatRoomsService> instance;// weak ref to delegate
    private final OperationQueue sendQueue, syncQueue;// dedicated send and sync queues
    /**
     * Lazy singleton that startSync and stopSync both fetch, so they toggle the same flag,
     * observer and queues.
     */
    private static final Lazy<ChatChannelsSyncer> syncerHolder = Lazy.c(new PersistenceFactory(2));


    /**
     * Receives the syncer through a weak reference and returns at once if it has been collected,
     * so queued or delayed work never needs a strong reference.
     */
    public static void syncMessages(final WeakReference<ChatChannelsSyncer> instance) {
        final ChatChannelsSyncer syncer = instance.get();
        if (syncer == null) {
            return;
        }

        // Starts true so that an empty load never triggers a retry; only the send loop below can
        // change it.
        boolean allSucceeded = true;
        final ArrayList<ChatMessage> messages = new ArrayList<>();// load messages
        final AsynchronousOperation operation = new AsynchronousOperation();
        operation.t();
        ChatChannelsStore.loadMessagesAsync(0, new AddResultsBlock(messages, operation, 0), null, false, true);
        operation.u();
        if (!messages.isEmpty()) {// send them
            final OperationQueue sendQueue = syncer.sendQueue;
            // A one-element array lets the send blocks created in the loop share one writable
            // flag; whatever it holds after sendQueue.s() becomes the sync's result.
            final boolean[] didSend = {true};
            final LogTagSupplier supplier = syncer.getLogTag();
            for (final ChatMessage message : messages) {
                // The block and its HookBlock receive the hook before the task exists;
                // hook.b(task) fills it once the task is built.
                final Hook hook = new Hook<>();// need ref
                final Operation task = new AsynchronousBlockOperation(new MultiTaskBlock(supplier, message, didSend, hook));
                task.r(new HookBlock(hook, 13));
                hook.b(task);
                sendQueue.d(task, false);
            }
            sendQueue.s();
            allSucceeded = didSend[0];
        }
        // Retries go through scheduleSync, so a syncer stopped in the meantime posts nothing.
        if (!allSucceeded) {// check again in 10s
            syncer.scheduleSync(10);
        }
    }

    /**
     * Checks run in a fixed order: delegate, expert, expert name, web token, then content type,
     * room ID and payload. The first failure completes the message with an error and returns. A
     * type mismatch passes false as the second argument, while every missing-data case and the
     * unsupported type pass true.
     */
    public static void sendMessage(final LogTagSupplier supplier, final ChatMessage message, final boolean[] didSend,
                                   final Hook dispatchedHook) {
        final String logTag = supplier.get();
        // Collects didSend and dispatchedHook so that the fail-fast path and both completion
        // blocks report through one object.
        final CompositeBlock block = new CompositeBlock(didSend, 13, dispatchedHook);
        final ChatRoomsService del = Utilities.p(instance);// get delegate
        // With no delegate there is no completion yet, so the failure is posted as a CaseBlock to
        // OperationQueue.h() rather than reported through completion.b.
        if (del == null) {// fail fast
            OperationQueue.h().e(new com.dorvano.assistance.CaseBlock(10, block));
            return;
        }
        final String unqiueId = message.getUniqueId();
        // Every exit after this point, whether an error or a dispatched send, reports through this
        // completion.
        final Blocks.Completion completion = new Blocks.Completion<>(// completion for message send
                new MessageSyncBlock(unqiueId, message, logTag, block),
                new MessageSyncBlock(logTag, unqiueId, message, block)
        );

        final Expert expert = ExpertCoreManager.getInstance().getCurrentExpert();// get expert to send
        if (expert == null) {
            completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing expert."), true);
            return;
        }

        final String from = expert.name, webToken = expert.webToken;
        if (TextUtils.isEmpty(from)) {
            completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing expert name."), true);
            return;
        }
        if (TextUtils.isEmpty(webToken)) {
            completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing webToken."), true);
            return;
        }

        // finally we get to send
        final ExpertNetworkManager provider = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();
        final ContentType contentType = message.getContentType();

        if (contentType == ContentType.IMAGE) {
            if (message.getContentType() != ContentType.IMAGE) {
                completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat channel message type.", null), false);
                return;
            }
            final String roomId = message.getRoomId();
            if (TextUtils.isEmpty(roomId)) {
                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing room ID.", null), true);
                return;
            }

            // A missing Image and an Image whose a() yields null both end in the same "Missing
            // image." error.
            final Bitmap image;
            final Image imageData = message.getImage();
            if (imageData == null) {
                image = null;
            }
            else {
                image = imageData.a();
            }
            if (image == null) {
                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing image.", null), true);
                return;
            }
            final LogTagSupplier providerLogTag = provider.getLogTag();
            // The executor gets the send block first and a SpeechResponseBlock wrapping the same
            // completion second.
            provider.getExecutor().b(new MessageSendBlock(from, webToken, roomId, image, message, providerLogTag, imageData, completion), new SpeechResponseBlock(1, completion));
            return;
        }
        if (contentType == ContentType.TEXT) {
            if (message.getContentType() != ContentType.TEXT) {
                completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat channel message type.", null), false);
                return;
            }
            final String roomId = message.getRoomId();
            if (TextUtils.isEmpty(roomId)) {
                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing room ID.", null), true);
                return;
            }
            final String text = message.getText();
            if (TextUtils.isEmpty(text)) {
                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing text.", null), true);
                return;
            }
            final LogTagSupplier providerLogTag = provider.getLogTag();
            provider.getExecutor().b(new DeferredTask(roomId, text, message, providerLogTag, completion, 7), new SpeechResponseBlock(1, completion));
            return;
        }

        // Reached by any other content type, including null, because both earlier checks are
        // identity comparisons.
        completion.b(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Unsupported chat channel message type.", null), true);
    }

    public static void bindDelegate(final AppDelegate del) {
        instance = Utilities.r(del);
    }

    /**
     * The flag is tested and set under the lock, so concurrent callers register the observer only
     * once. Registration and the first immediate sync then run outside the lock.
     */
    public static void startSync() {
        final ChatChannelsSyncer syncer = syncerHolder.a();
        synchronized (syncer) {
            if (syncer.started) {
                return;
            }
            syncer.started = true;
        }
        AppLog.infoTagged(syncer, "Started.");
        ChatChannelsStore.addObserver(syncer);
        syncer.scheduleSync(0);
    }

    /**
     * Mirrors startSync: only the caller that clears the flag removes the observer and calls g()
     * on the sync queue.
     */
    public static void stopSync() {
        final ChatChannelsSyncer syncer = syncerHolder.a();
        synchronized (syncer) {
            if (!syncer.started) {
                return;
            }
            syncer.started = false;
        }
        ChatChannelsStore.removeObserver(syncer);
        syncer.syncQueue.g();
        AppLog.infoTagged(syncer, "Stopped.");
    }


    /**
     * Each instance builds its own send and sync queues; syncMessages reads sendQueue from the
     * instance it is given.
     */
    public ChatChannelsSyncer() {
        sendQueue = OperationQueue.n(0, "ChatChannelsSyncer.send");// dedicated send queue
        syncQueue = OperationQueue.n(1, "ChatChannelsSyncer.sync");// dedicated sync queue
    }

    @Override
    public final void onChanged() {
        // Every store change asks for an immediate sync.
        scheduleSync(0);
    }

    @Override
    public final String getLogTagPrefix() {
        return "ChatChannelsSyncer";
    }


    /**
     * A positive delay posts a WeakRunnable to the main thread; for example, 10 seconds becomes 10
     * * 1000L = 10000 ms. Zero or a negative delay calls g() on the sync queue and then enqueues
     * an ActionBlock. Only the started check is done under the lock; the dispatch happens after
     * it.
     */
    public final void scheduleSync(final long delaySeconds) {
        synchronized (this) {
            if (!started) {
                return;
            }
        }
        final WeakReference<ChatChannelsSyncer> weakSyncer = new WeakReference<>(this);
        if (delaySeconds > 0) {
            MainThreadHandlers.postDelayed(new WeakRunnable(weakSyncer, 0), delaySeconds * 1000L);
        }
        else {// fire now
            final OperationQueue queue = syncQueue;
            queue.g();
            queue.e(new ActionBlock(weakSyncer, 7));
        }
    }

}
