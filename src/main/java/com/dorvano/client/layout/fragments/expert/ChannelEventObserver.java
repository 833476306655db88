package com.dorvano.client.layout.fragments.expert;

import app.callbacks.ModeAction;
import com.dorvano.core.managers.ManagerListener3;
import com.syvonia.jfkit.utilities.BaseObserver;

/**
 * Manager listener of the channel screen: a kicked expert, a deleted channel and a closed channel
 * reach it as ModeAction 4, 3 and 5.
 */
public final class ChannelEventObserver extends BaseObserver implements ManagerListener3
{
    public ChannelEventObserver(Object owner) {
        super(owner);
    }

    @Override
    public final void onChannelChanged(String channelId) {
        v(new ModeAction(channelId, 4), null);
    }

    @Override
    public final void onMessageRemoved(String channelId) {
        v(new ModeAction(channelId, 3), null);
    }

    @Override
    public final void onErrorReported(String channelId) {
        v(new ModeAction(channelId, 5), null);
    }
}
