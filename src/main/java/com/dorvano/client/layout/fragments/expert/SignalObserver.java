/*
 * Listens for reconnection changes. Only when reconnecting starts does it hand its owner
 * MultiActionBlock kind 15. The end of reconnecting is ignored.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.core.utilities.UserStatusListener;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class SignalObserver extends BaseObserver implements UserStatusListener
{
    public SignalObserver(Object owner) {
        super(owner);
    }

    @Override public final void onReconnectingChanged(boolean connecting) {
        if (connecting)
        {
            v(new com.dorvano.client.layout.fragments.customer.MultiActionBlock(15), null);
        }
    }

}
