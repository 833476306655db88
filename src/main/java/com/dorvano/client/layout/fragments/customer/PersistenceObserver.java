/*
 * Forwards persistence-channel events to its BaseObserver owner by passing a block to v(). Channel
 * updates are sent as block 2, message changes as block 1, and clearing sends an ActionDispatcher
 * built with 14. Every call passes null as the second argument.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.adapters.ActionDispatcher;
import com.dorvano.persistence.ChatChannelsListener;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;

public final class PersistenceObserver extends BaseObserver implements ChatChannelsListener {

    public PersistenceObserver(final Object owner) {
        super(owner);
    }

    @Override
    public final void onChannelUpdated(final Lazy customer, final Lazy previous) {
        // Only the first Lazy is forwarded; the previous value is not passed on.
        v(new ObserverBlock(customer, 2), null);
    }

    @Override
    public final void onMessageChanged(final Lazy company, final Lazy previous) {
        v(new ObserverBlock(company, 1), null);
    }

    @Override
    public final void onCleared() {
        v(new ActionDispatcher(14), null);
    }
}
