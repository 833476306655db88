/*
 * Observer callbacks for manager events, each declared as a default no-op, so an implementer
 * overrides only the events it needs and silently ignores the rest.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.KeyValuePair;
import com.dorvano.data.ProfileInfo;
import com.dorvano.data.TranslationSettings;

import java.util.List;

/**
 * Interface for listeners to the manager class
 */
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public interface ManagerListener3 extends ManagerObserver {
    default void onSessionChanged(final ExpertCoreManager core) {
        /* no-op */
    }

    // operators here and lists below are raw List types, so element types are not checked and
    // implementations must cast.
    default void onOperatorsUpdated(final List operators) {
        /* no-op */
    }

    default void onChannelChanged(final String name) {
        /* no-op */
    }

    default void onMessageReceived(final KeyValuePair message) {
        /* no-op */
    }

    default void onListsLoaded(final List lists) {
        /* no-op */
    }

    default void onItemUpdated(final ChatRoomCustomerUpdate item) {
        /* no-op */
    }

    default void onErrorReported(final String message) {
        /* no-op */
    }

    default void onStatusChanged(final ProfileInfo state) {
        /* no-op */
    }

    // Receives only the removed message's id, not the message itself.
    default void onMessageRemoved(final String msgId) {
        /* no-op */
    }

    default void onAssistanceSettingsChanged(final TranslationSettings settings) {
        /* no-op */
    }
}
