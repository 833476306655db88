/*
 * Callback set for manager events in which every method has an empty default body, so an
 * implementer overrides only the events it needs. It also inherits whatever ManagerObserver
 * declares.
 */
package com.dorvano.core.managers;

import com.dorvano.data.AssistanceKickedData;
import com.dorvano.data.Customer2;
import com.dorvano.data.TranslationSettings;

public interface ManagerListener extends ManagerObserver {

    default void onSignedOut() { }

    default void onSessionReset() { }

    default void onCustomerChanged(Customer2 customer, Customer2 customer_) { }

    default void onSessionUpdated(AssistanceKickedData kickedData) { }

    default void onStatusChanged(TranslationSettings status) { }

    default void onManagerUpdated() { }
}
