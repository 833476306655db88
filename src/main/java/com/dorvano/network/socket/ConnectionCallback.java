/*
 * Socket connection listener whose kind picks the reaction: 0 hands a failed reconnect to the
 * controller, 1 logs the connection, clears the ready flag and completes the pending work as
 * successful, and any other kind only logs.
 */
package com.dorvano.network.socket;

import io.socket.emitter.Emitter.Listener;
import app.callbacks.AppLog;

public final class ConnectionCallback
implements Listener {

    public final int kind;
    public final AbstractSocketController owner;

    public ConnectionCallback(AbstractSocketController controller, int kind) {
        this.kind = kind;
        this.owner = controller;
    }

    @Override
    public final void call(Object... value) {
        switch(kind) {
            case 0: {
                AbstractSocketController.onReconnectFailed(this.owner);
                break;
            }
            case 1: {
                AppLog.infoTagged(this.owner,"Connected.");
                this.owner.setReady(false);
                this.owner.completePending(2,true,null);
                break;
            }
            default: {
                AppLog.infoTagged(this.owner, "Connecting.");
                break;
            }
        }
    }
}
