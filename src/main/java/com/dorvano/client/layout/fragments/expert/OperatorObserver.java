/*
 * Observer of channel events that forwards each channel id to its owner through BaseObserver.v. A
 * channel change becomes ModeAction kind 7 and a removal becomes kind 6.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.ModeAction;
import com.dorvano.core.managers.ManagerListener3;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class OperatorObserver extends BaseObserver implements ManagerListener3
{
    public OperatorObserver(Object owner) {
        super(owner);
    }

    @Override
    public final void onChannelChanged(String channelId) {
        v(new ModeAction(channelId, 7), null);
    }

    @Override
    public final void onMessageRemoved(String channelId) {
        v(new ModeAction(channelId, 6), null);
    }
}
