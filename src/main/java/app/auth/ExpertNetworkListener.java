/*
 * Callbacks an owner implements to receive events from a NetworkManager. They cover incoming
 * assistance data, translation-setting updates, requests paired with a PersistTask, closure, and
 * chat-room notifications.
 */
package app.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.KeyValuePair;
import com.dorvano.data.TranslationSettings;

public interface ExpertNetworkListener {
    abstract void onData(@NonNull final NetworkManager manager, @NonNull final AssistanceIncomingMessage data);

    abstract void onUpdate(@NonNull final NetworkManager manager, @NonNull final TranslationSettings settings);

    abstract void onRequest(@NonNull final NetworkManager manager, @NonNull final KeyValuePair request, @NonNull final PersistTask response);

    abstract void onClose(@NonNull final NetworkManager manager);

    /**
     * message may be null, so implementations must handle a notification that carries only the
     * task.
     */
    abstract void onNotify(@NonNull final NetworkManager manager, @Nullable final ChatRoomMessageReceivedData message, @NonNull final PersistTask task);

}
