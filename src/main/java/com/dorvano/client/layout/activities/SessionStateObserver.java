/*
 * Listens for server-connection online changes and forwards each one to the inherited BaseObserver
 * method, wrapping the new online flag in a FlagCallback coded 5.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

import com.dorvano.core.managers.ManagerListener3;
import com.dorvano.core.managers.ServerConnectionManager;

import app.callback2.FlagCallback;

public final class SessionStateObserver
    extends BaseObserver
    implements ManagerListener3
{
    //// CONSTRUCTORS ///////////////////////////////////////////////////////////////////////////

    public SessionStateObserver(Object receiver)
    {
        // The receiver is handed to BaseObserver and not kept in this class.
        super(receiver);
    }


    //// ManagerListener3 ///////////////////////////////////////////////////////////////////////

    @Override
    public void onOnlineChanged(ServerConnectionManager manager, boolean online)
    {
        // Every change is forwarded, whether to online or offline; the manager argument is not
        // passed on.
        v(new FlagCallback(online, 5), null);
    }
}
