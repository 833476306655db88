/*
 * Socket.io listener whose type selects a connection lifecycle reaction. Most cases log a value
 * taken from the event arguments by manager.callWithArgs, cast to match the case.
 */
package com.dorvano.network.socket;

import com.dorvano.core.managers.CompositeBlock;

import io.socket.emitter.Emitter.Listener;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callbacks.AppLog;

import java.util.Locale;

public final class ReconnectionCallback implements Listener {

    public final CompositeBlock manager;
    public final AbstractSocketController owner;
    public final int type;

    /**
     * Type 0 reconnected, 1 reconnecting, 2 reconnection error, 3 reconnect attempt, 4 connection
     * error, 5 timeout, 6 disconnect, any other generic error.
     */
    public ReconnectionCallback(AbstractSocketController owner, CompositeBlock manager, int type) {
        this.type = type;
        this.owner = owner;
        this.manager = manager;
    }

    @Override
    public final void call(Object... obs) {
        switch(this.type){
            case 0: {
                // The extracted value is the attempt count, and formatAttempts turns it into the
                // log suffix.
                AppLog.infoTagged(this.owner, String.format(Locale.US, "Reconnected.%s", (this.owner.formatAttempts((Integer)this.manager.callWithArgs(obs)))));
                break;
            }
            case 1: {
                AppLog.warnFormatted(this.owner, "Network issues found: reconnecting.%s", new Object[]{this.owner.formatAttempts((Integer)this.manager.callWithArgs(obs))});
                // Sets the ready flag that ConnectionCallback clears once the socket connects
                // again.
                this.owner.setReady(true);
                break;
            }
            case 2: {
                // The extracted value must be an Exception, or the cast fails before anything is
                // logged.
                AppLog.errorFormatted(this.owner, "Reconnection error. [error = '%s']", new Object[]{((Exception)this.manager.callWithArgs(obs)).getMessage()});
                break;
            }
            case 3: {
                AppLog.infoTagged(this.owner, String.format(Locale.US, "Trying to reconnect.%s", (this.owner.formatAttempts((Integer)this.manager.callWithArgs(obs)))));
                break;
            }
            case 4: {
                AppLog.errorFormatted(this.owner, "Connection error. [error = '%s']", new Object[]{((Exception)this.manager.callWithArgs(obs)).getMessage()});
                break;
            }
            case 5: {
                // Logs the timeout in milliseconds, then fails the pending work with
                // SOCKET_OPEN_FAILED.
                AppLog.warnFormatted(this.owner, "Connection timed out. [timeout = %dms]", new Object[]{(Long)this.manager.callWithArgs(obs)});
                this.owner.completePending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "The socket failed to connect in time.", null));
                break;
            }
            case 6: {
                // The controller gets the raw arguments and the extractor itself, so nothing is
                // logged here.
                AbstractSocketController.onDisconnected(this.owner, this.manager, obs);
                return;
            }
            default:
                AppLog.errorFormatted(this.owner, "Error. [error = '%s']", new Object[]{((Exception)this.manager.callWithArgs(obs)).getMessage()});
            break;
        }
    }
}
