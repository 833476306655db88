/*
 * Customer variant of the socket controller: it sets the log tag prefix and supplies a customer
 * emitter and a state handler built with kind 0, both bound to this controller.
 */
package com.dorvano.network.socket;

import android.net.Uri;

public final class CustomerSocketController extends AbstractSocketController {

    public CustomerSocketController(Uri serverUri) {
        super(serverUri);
    }

    @Override
    public final String getLogTagPrefix() {
        return "CustomerSocketController";
    }

    @Override
    public final SocketEmitter createHandler() {
        return new CustomerSocketEmitter(this);
    }

    @Override
    public final SocketManager2 createStateHandler() {
        return new CustomerExpertSocketReceiver(this, 0);
    }
}
