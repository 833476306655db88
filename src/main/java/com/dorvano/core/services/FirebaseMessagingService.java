/*
 * Receives Firebase Cloud Messaging callbacks and hands them on instead of acting on them here.
 * Each incoming message is logged and wrapped in a MultiTask of kind 2, which is run through
 * runOnMainThreadAndWait. Each new registration token is logged, wrapped in a StringBlock of kind
 * 19 and given to a static PushRegistration observer set. That set is static, so addListener and
 * removeListener work without a service instance.
 */
package com.dorvano.core.services;

import androidx.annotation.NonNull;

import app.callbacks.AppLog;
import app.callbacks.LogTagged;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;
import app.dispatch3.MultiTask;
import com.dorvano.persistence.StringBlock;
import com.google.firebase.messaging.RemoteMessage;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.utilities.Observers;

import app.push.PushRegistration;

import java.util.Locale;

/**
 * Firebase Cloud Messaging (FCM) message handling service.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService implements LogTagged {

    private static final String
        TAG = "FirebaseMessagingService",
        EXPERT_CHANNEL = "expert";

    /**
     * Static because the system creates and destroys service instances itself, while listeners
     * must be registered before any instance exists.
     */
    private static final Observers<PushRegistration> listeners = new Observers<>(OperationQueue.j());

    public static final int DEFAULT_FLAGS = 0;

    private final LogTagSupplier logTag = new LogTagSupplier(TAG);

    public FirebaseMessagingService() {
        super();
        AppLog.debugTagged(logTag, "Allocated.");
    }

    public static void addListener(@NonNull final PushRegistration listener) {
        listeners.g(listener);
    }

    public static void removeListener(@NonNull final PushRegistration listener) {
        listeners.h(listener);
    }

    @Override
    public final void finalize() throws Throwable {
        AppLog.debugTagged(this, "Finalized.");
        super.finalize();
    }

    @Override
    public final void onMessageReceived(@NonNull final RemoteMessage message) {
        AppLog.infoTagged(this, String.format(Locale.US, "New message received. [message = '%s']", message));
        // The message is handled through runOnMainThreadAndWait on the main thread, not on the
        // thread that delivered it.
        MainThreadHandlers.runOnMainThreadAndWait(new MultiTask(this, 2, message), true);
    }

    @Override
    public final void onNewToken(@NonNull final String token) {
        AppLog.infoTagged(this, String.format(Locale.US, "New token. [token = '%s']", token));
        // The token is not kept by this class; the observer set is the only place it goes.
        listeners.e(new StringBlock(token, 19), true);
    }

    @NonNull
    @Override
    public final LogTagSupplier getLogTag() {
        return logTag;
    }

}
