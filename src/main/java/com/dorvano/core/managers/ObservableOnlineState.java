/*
 * Online flag guarded by its own lock that signals its NetworkObserver base only when the value
 * actually changes.
 */
package com.dorvano.core.managers;

import app.callback2.FlagCallback;
import com.dorvano.network.utilities.NetworkObserver;

public final class ObservableOnlineState extends NetworkObserver
{
    private boolean online;

    public ObservableOnlineState(Object mutex)
    {
        super(mutex);
    }

    public synchronized boolean getOnline()
    {
        return online;
    }

    public synchronized void setOnline(boolean available)
    {
        // Writing the same value again returns early, so v is called only on a real transition,
        // and it is called while the lock is still held.
        boolean old = online;
        if (old == available)
            return;

        online = available;

        v(new FlagCallback(available, 7), null);
    }
}
