package com.dorvano.network.socket;

import java.lang.ref.WeakReference;

/**
 * Posted to the main thread; kind decides how target and reference are cast and used when it runs.
 */
public final class TimeoutRunnable implements Runnable {

    public final long timeout;
    public final Object target;
    public final Object reference;
    public final int kind;

    public TimeoutRunnable(TimeoutOperation target, long timeout, WeakReference reference) {
        kind = 0;
        this.target = target;
        this.timeout = timeout;
        this.reference = reference;
    }

    public TimeoutRunnable(sessions.ChatSessionManager target, Object reference, long timeout) {
        kind = 1;
        this.target = target;
        this.reference = reference;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        long timeout = this.timeout;
        Object reference = this.reference;
        Object target = this.target;

        // Only kind 0 starts an operation timer; every other kind is treated as the chat session
        // manager path.
        switch (kind) {
            case 0: {
                TimeoutOperation.startTimer((TimeoutOperation) target, timeout, (WeakReference) reference);
                break;
            }
            default: {
                app.callback2.ChatController controller = ((sessions.ChatSessionManager) target).chatController;
                int protocolVersion = protocol.ProtocolConstants.VERSION;
                app.callback2.ChatSession session = controller.session;
                messages.MessageStore messageStore = session.messageStore;
                messages.MessageBatch batch = messageStore.newBatch();
                messageStore.schedule(
                        batch,
                        26,
                        new com.dorvano.core.managers.CompositeBlock(batch, reference, timeout)
                );
                // Identity comparison: the flag is posted only while this reference is still the
                // session's current owner.
                if (session.currentOwner == reference) {
                    session.notifier.post(
                            26,
                            new app.dispatch.FlagSupplier(16)
                    );
                }
                break;
            }
        }
    }
}
