/*
 * CustomerQueueObserver reacts to both connection-status changes and session resets by dispatching
 * an ActionDispatcher with selector 13 through the inherited v method, so either event leads to
 * the same handling.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.adapters.ActionDispatcher;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ManagerListener;
import com.dorvano.core.managers.ServerConnectionManager;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class CustomerQueueObserver extends BaseObserver implements ManagerListener {

    public CustomerQueueObserver(Object owner) {
        super(owner);
    }

    @Override
    public final void onOnlineChanged(ServerConnectionManager manager, boolean isOnline) {

        // This cast throws ClassCastException if the listener is registered on a manager that is
        // not a CustomerCoreManager.
        CustomerCoreManager customer = (CustomerCoreManager) manager;

        ActionDispatcher action = new ActionDispatcher(13);
        v(action, null);
    }

    @Override
    public final void onSessionReset() {
        ActionDispatcher action = new ActionDispatcher(13);
        v(action, null);
    }
}
