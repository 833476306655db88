/*
 * Callback interface for chat channel message, load, sync and clear events. Every method has an
 * empty default body, so an implementer overrides only the events it needs.
 */
package com.dorvano.persistence;

import com.syvonia.jfkit.utilities.Lazy;

public interface ChatChannelsListener {
    default void onMessageChanged(Lazy first, Lazy second) {
    }

    default void onMessageAdded(Lazy lazy) {
    }

    default void onChannelsLoaded() {
    }

    default void onSyncChanged(boolean syncing) {
    }

    default void onCleared() {
    }

    default void onMessageRemoved(Lazy lazy) {
    }

    default void onChannelUpdated(Lazy first, Lazy second) {
    }
}
