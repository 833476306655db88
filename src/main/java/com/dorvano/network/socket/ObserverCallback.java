/*
 * Observer callback whose kind depends only on which constructor is used: owner then flag gives
 * kind 0, which tells a SocketStateListener a client was attached; flag then owner gives kind 1,
 * which passes the notified NetworkManager to reconnectIfConnected. Swapping the argument order
 * therefore changes the behaviour silently.
 */
package com.dorvano.network.socket;

import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

import app.auth.NetworkManager;

public final class ObserverCallback implements Observers.NotificationBlock, Executor.ExecutorBlock {

    public final int kind;
    public final AbstractSocketController owner;
    public final boolean flag;

    public ObserverCallback(AbstractSocketController owner, boolean flag_) {
        this.kind = 0;
        this.owner = owner;
        this.flag = flag_;
    }

    @Override
    public final void a_4(Object obj){
        switch(this.kind) {
            case 0: {
                ((SocketStateListener)obj).onClientAttached(this.owner,this.flag);
                break;
            }
            default: {
                NetworkManager.reconnectIfConnected(this.flag,this.owner,(NetworkManager)obj);
                break;
            }
        }
    }

    public ObserverCallback(boolean flag_, AbstractSocketController owner) {
        this.kind = 1;
        this.flag = flag_;
        this.owner = owner;
    }
}
