/*
 * Forwards a push token to the connection's layout factory, cast to NetworkManager, through
 * performWithBlock with a null block. The connection is read from the weak reference, and if that
 * reference has been cleared the token is dropped.
 */
package com.dorvano.core.managers;

import app.auth.NetworkManager;
import app.push.PushRegistration;

import java.lang.ref.WeakReference;

@SuppressWarnings("ClassCanBeRecord")
public final class WeakSessionListener implements PushRegistration {
    final ServerConnectionManager owner;
    final WeakReference ownerRef;
    @Override
    public final void sendMessage(String token) {
        ServerConnectionManager connection = (ServerConnectionManager) ownerRef.get();
        if (connection != null)
            ((NetworkManager) connection.getLayoutFactory()).performWithBlock(token, null);
    }

    public WeakSessionListener(final ServerConnectionManager owner, final WeakReference ownerRef) {
        this.owner = owner;
        this.ownerRef = ownerRef;
    }
}
