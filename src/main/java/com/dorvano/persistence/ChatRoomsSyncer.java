/*
 * Drives background syncing of chat room messages through one lazily created syncer. start() and
 * stop() flip the started flag under the syncer's lock and add or remove it as a ChatRoomsStore
 * observer; start() then requests an immediate sync, and stop() calls syncQueue.g(). save() and
 * reset() only request an immediate sync. sendPendingMessages turns two ChatRoomsStore queries
 * into one SendChatMessageBlock operation per message on sendQueue, all sharing one AtomicBoolean,
 * and may request a delayed follow-up sync. Work queued here gets the syncer as a WeakReference.
 */
package com.dorvano.persistence;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.dorvano.assistance.drawings.shapes.flat.ActionBlock;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.fragments.customer.HookBlock;
import com.dorvano.client.layout.fragments.customer.WeakHookBlock;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChatRoomsSyncer extends BaseLoggable implements StorageLifecycle {
    public static final String CHAT_NAME = "chat";
    /**
     * Set by attach() and read by getService(); SendChatMessageBlock skips all network work when
     * getService() returns null.
     */
    private static WeakReference<ChatRoomsService> instance;
    private static final Lazy<ChatRoomsSyncer> INSTANCE = Lazy.c(new PersistenceFactory(5));
    private final OperationQueue sendQueue = OperationQueue.n(0, "ChatRoomsSyncer.send");
    private final OperationQueue syncQueue = OperationQueue.n(1, "ChatRoomsSyncer.sync");
    /**
     * Guarded by synchronizing on the syncer; scheduleSync() does nothing while it is false.
     */
    private boolean started;

    public static void sendPendingMessages(final WeakReference reference, final Hook hook) {
        // Queued work holds the syncer only weakly, so once it has been collected this call sends
        // nothing.
        final ChatRoomsSyncer syncer = (ChatRoomsSyncer) reference.get();
        if (syncer == null) {
            return;
        }

        final LogTagSupplier logTag = syncer.getLogTag();
        final OperationQueue sendQueue = syncer.sendQueue;
        // Handed to every block queued below; it starts true and is read again after sendQueue.s()
        // returns.
        final AtomicBoolean pending = new AtomicBoolean(true);

        {
            // The two queries differ only in their last two flags; messages from the first query
            // get mode 0 and HookBlock 17, and those from the second get mode 1 and HookBlock 14.
            final ArrayList list = ChatRoomsStore.queryMessages(null, 0, false, true, false);
            for (int i = 0, count = list.size(); i < count; ++i) {
                final Hook chatHook = new Hook();
                final Operation operation = new AsynchronousBlockOperation(new SendChatMessageBlock(logTag, (ChatRoomMessage) list.get(i), pending, chatHook, 0));
                chatHook.b(operation);
                operation.r(new HookBlock(chatHook, 17));
                sendQueue.d(operation, false);
            }
        }

        {
            final ArrayList list = ChatRoomsStore.queryMessages(null, 0, false, false, true);
            for (int i = 0, count = list.size(); i < count; ++i) {
                final Hook chatHook = new Hook();
                final Operation operation = new AsynchronousBlockOperation(new SendChatMessageBlock(logTag, (ChatRoomMessage) list.get(i), pending, chatHook, 1));
                chatHook.b(operation);
                operation.r(new HookBlock(chatHook, 14));
                sendQueue.d(operation, false);
            }
        }

        sendQueue.s();
        // scheduleSync(5L) is requested only if the shared flag now reads false and hook.a()
        // yields a non-null operation whose l() is false.
        if (!pending.get()) {
            final Operation finisher = (Operation) hook.a();
            if (finisher != null && !finisher.l()) {
                syncer.scheduleSync(5L);
            }
        }
    }

    public static ChatRoomsService getService() {
        return (ChatRoomsService) Utilities.p(instance);
    }

    public static void attach(final AppDelegate instance) {
        // The parameter shadows the static field, hence the class-qualified assignment.
        ChatRoomsSyncer.instance = Utilities.r(instance);
    }

    public static void start() {
        final ChatRoomsSyncer syncer = INSTANCE.a();
        // Check-and-set under the lock lets concurrent start() calls go through at most once;
        // observer registration and the first sync run outside the lock.
        synchronized (syncer) {
            if (syncer.started) {
                return;
            }
            syncer.started = true;
        }

        AppLog.infoTagged(syncer, "Started.");
        ChatRoomsStore.addObserver(syncer);
        syncer.scheduleSync(0L);
    }

    public static void stop() {
        final ChatRoomsSyncer syncer = INSTANCE.a();
        synchronized (syncer) {
            if (!syncer.started) {
                return;
            }
            // Clearing the flag first makes concurrent scheduleSync() calls return early.
            syncer.started = false;
        }

        ChatRoomsStore.removeObserver(syncer);
        syncer.syncQueue.g();
        AppLog.infoTagged(syncer, "Stopped.");
    }

    @Override
    public final void save() {
        scheduleSync(0L);
    }

    @Override
    public final void reset() {
        scheduleSync(0L);
    }

    @Override
    public final String getLogTagPrefix() {
        return "ChatRoomsSyncer";
    }

    public final void scheduleSync(final long delay) {
        synchronized (this) {
            if (!this.started) {
                return;
            }
        }

        final OperationQueue syncQueue = this.syncQueue;
        final WeakReference reference = new WeakReference(this);
        // A positive delay puts a DelayedHookTask operation on OperationQueue.h() and puts an
        // ActionBlock operation, linked to it through b(), on syncQueue. A delay of zero or less
        // queues a WeakHookBlock operation on syncQueue at once.
        if (delay > 0L) {
            final Hook hook = new Hook();
            final Operation operation = new AsynchronousBlockOperation(new DelayedHookTask(hook, delay));
            hook.b(operation);

            operation.r(new HookBlock(hook, 15));

            final Operation dummy = new BlockOperation(new ActionBlock(reference, 8));
            dummy.b(operation);
            syncQueue.d(dummy, false);

            OperationQueue.h().d(operation, false);
        } else {
            final Hook hook = new Hook();
            final Operation operation = new BlockOperation(new WeakHookBlock(reference, hook, 1));
            hook.b(operation);

            operation.r(new HookBlock(hook, 16));

            // This is the same call that stop() makes on this queue, and it is made before the
            // immediate operation is added.
            syncQueue.g();
            syncQueue.d(operation, false);
        }
    }
}
