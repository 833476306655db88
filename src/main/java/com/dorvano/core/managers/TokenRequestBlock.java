/*
 * Acts as both the success and the failure callback for a token request. On success, the token
 * string and the callback go to performWithBlock on the NetworkManager returned by
 * getLayoutFactory. On failure, push notifications are disabled on the manager and the callback is
 * handed to Blocks.a, so the callback is passed on either way.
 */
package com.dorvano.core.managers;

import app.auth.NetworkManager;

import com.syvonia.jfkit.data.Blocks;

public final class TokenRequestBlock implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final ServerConnectionManager authManager;
    public final Blocks.Block callback;

    public TokenRequestBlock(ServerConnectionManager authManager, Blocks.Block callback) {
        super();

        this.authManager = authManager;
        this.callback = callback;
    }

    @Override
    public void a_4(Object data) {
        final String token = (String) data;

        // getLayoutFactory's result must be a NetworkManager, or the cast throws
        // ClassCastException before the token is used.
        NetworkManager authentication = (NetworkManager) this.authManager.getLayoutFactory();
        authentication.performWithBlock(token, this.callback);
    }

    @Override
    public void i(Throwable reason) {
        // Push notifications are disabled before the callback is passed on.
        this.authManager.disablePushNotifications();
        Blocks.a(this.callback);
    }
}
