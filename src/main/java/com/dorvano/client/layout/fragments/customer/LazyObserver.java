/*
 * Forwards a chat channel's message removal to the main thread by posting a DispatchTask of kind
 * 18 that carries the lazy message, so the work runs there whichever thread reported it.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.persistence.ChatChannelsListener;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;

import app.device.MainThreadHandlers;
import app.dispatch.DispatchTask;

public final class LazyObserver extends BaseObserver implements ChatChannelsListener
{
    public LazyObserver(final Object owner)
    {
        super(owner);
    }
    
    @Override
    public final void onMessageRemoved(final Lazy lazyMessage)
    {
        MainThreadHandlers.runOnMainThread(new DispatchTask(this, 18, lazyMessage));
    }
}
