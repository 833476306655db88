/*
 * Listens for chat channel changes on behalf of the object given to its constructor and moves each
 * event onto the main thread. A channel update posts a DeferredEvent with no event data, and an
 * added message posts a DispatchTask that carries the Lazy it received.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.persistence.ChatChannelsListener;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;
import app.device.MainThreadHandlers;
import app.dispatch.DeferredEvent;
import app.dispatch.DispatchTask;

public final class CustomerObserver extends BaseObserver implements ChatChannelsListener {
    @Override // com.dorvano.persistence.ChatChannelsListener
    public final void onChannelUpdated(Lazy lazy, Lazy lazy2) {
        MainThreadHandlers.runOnMainThread(new DeferredEvent(18, this));
    }

    @Override // com.dorvano.persistence.ChatChannelsListener
    public final void onMessageAdded(Lazy lazy) {
        MainThreadHandlers.runOnMainThread(new DispatchTask(this, 19, lazy));
    }

    public CustomerObserver(Object o) {
        super(o);
    }
}
